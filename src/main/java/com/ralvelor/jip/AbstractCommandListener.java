package com.ralvelor.jip;

import com.ralvelor.jip.commands.JipMessage;
import com.ralvelor.jip.commands.TrapNotify;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Routes each decoded message to a handleCommand overload in the concrete subclass; the no-op
 * callbacks below can be overridden individually.
 */
public abstract class AbstractCommandListener implements CommandListener {

	private static Logger log;
	
	static {
		log = LoggerFactory.getLogger(AbstractCommandListener.class);
	}
	
	public AbstractCommandListener() {
	}
	
	@Override
	public void commandReceived(InetSocketAddress sender, JipMessage msg) {
		Method meth;
		Class<?> msgClass;
		Class<?>[] params;
			
		try {
			// Dispatch to the handleCommand overload matching the message class
			msgClass = msg.getClass();
			// getDeclaredMethod looks only at one class, so the lookup walks up from the runtime
			// class and an overload declared in this class or an intermediate superclass is found
			// too. The lookup needs the exact message class, not a supertype.
			meth = null;
			for (Class<?> c = getClass(); meth == null && c != null; c = c.getSuperclass()) {
				try {
					meth = c.getDeclaredMethod(
							"handleCommand", InetSocketAddress.class,
							msgClass);
				} catch (NoSuchMethodException e) {
				}
			}
			if (meth == null) {
				throw new NoSuchMethodException();
			}

			params = meth.getParameterTypes();
			log.debug("Invoking method {}(InetSocketAddress"
					+ ", {})", meth.getName(),
					params[0].getSimpleName());

			// A missing overload or an exception thrown by a handler is logged and swallowed, so
			// the caller never sees a failure.
			meth.invoke(this, sender, msg);
			
		} catch (NoSuchMethodException e) {
			log.info("No method for class {}",
					msg.getClass().getSimpleName());
			
		} catch (IllegalArgumentException e) {
			log.info("Illegal argument");
			
		} catch (IllegalAccessException e) {
			log.info("Illegal access");
		
		} catch (InvocationTargetException e) {
			log.warn("Exception in command handler {}",
					e.getCause());
			
		}
	}

	public void getResponse(VariableList response) {
	}

	void handleCommand(InetSocketAddress sender, TrapNotify msg) {
		trapNotify(sender, msg.getVariable());
	}

	public void queryModuleResponse(ModuleList modules) {
	}

	public void queryVariableResponse(VariableList variables) {
	}

	public void setResponse() {
		
	}

	public void trapNotify(InetSocketAddress sender, Variable variable) {
	}

	public void trapResponse() {
	}

}
