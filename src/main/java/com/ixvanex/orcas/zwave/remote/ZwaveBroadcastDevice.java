/*
 * Holds one camera or channel entry (channel name, camera id, host, port, password) with a
 * two-line display string and field-wise equality.
 */
package com.ixvanex.orcas.zwave.remote;

public class ZwaveBroadcastDevice {

	private String channelName;
	private String cameraId;
	private String ip;
	private int port;
	private String password;

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getCameraId() {
		return cameraId;
	}

	public void setCameraId(String cameraId) {
		this.cameraId = cameraId;
	}

	/**
	 * Returns null without a camera id, or when neither a host with a positive port nor a channel
	 * name is set. Camera id "cam1", ip "cam-host" and port 8080 give "cam1", a newline, then
	 * "cam-host:8080". With no ip but channel "Lobby" it gives "Lobby", a newline, then "cam1".
	 */
	@Override
	public String toString() {
		String ret = null;
		
		if(this.getCameraId() != null) {
			if(this.getIp() != null && this.getPort() > 0) {
				ret = new StringBuilder(this.getCameraId()).append("\n").append(this.getIp())
						.append(":").append(this.getPort()).toString();
			} else if(this.getChannelName() != null) {
				ret = new StringBuilder(this.getChannelName()).append("\n").append(this.getCameraId()).toString();
			}
		}
		
		return ret;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public boolean equals(Object o) {
		// Case-insensitive on the strings, exact on port; password is not compared. hashCode is
		// not overridden to match. Unset strings match only unset ones.
		if (!(o instanceof ZwaveBroadcastDevice))
			return false;
		ZwaveBroadcastDevice cd = (ZwaveBroadcastDevice) o;
		return (channelName == null ? cd.channelName == null : channelName.equalsIgnoreCase(cd.channelName))
				&& (cameraId == null ? cd.cameraId == null : cameraId.equalsIgnoreCase(cd.cameraId))
				&& (ip == null ? cd.ip == null : ip.equalsIgnoreCase(cd.ip)) && port == cd.port;

	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
