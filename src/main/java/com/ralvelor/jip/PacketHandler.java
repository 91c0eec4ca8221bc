/*
 * Defines what a packet transport offers: adding listeners, opening and closing it, and sending a
 * given number of bytes to an address.
 */
package com.ralvelor.jip;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Interface for handling JIP packets
 */
public interface PacketHandler {

    public void addPacketListener(PacketListener listener);

    public void close();

    public void open() throws IOException;

    public void send(InetSocketAddress address, byte[] data, int length) throws IOException;

}
