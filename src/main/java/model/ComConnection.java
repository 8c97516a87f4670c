package model;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementation of COM port connection
 * using external com libraries.
 */
public class ComConnection {
	//Serial port.
	private SerialPort port;
	//Serial port name.
	private String name;
	//Buffer for readed
	//lines from port.
	private List<String> linesBuffer;
	
	//Buffer for send
	//lines to port
	private List<String> sendBuffer;
	//Lock for readed line buffer locking.
	private final Object readLock = new Object();
	//Lock for sending buffer locking.
	private final Object sendLock = new Object();
	//Flag for check does
	//connection is ok.
	private boolean heartbeatHelper;
	//Attempts for reconnecting.
	private int retryCounter;
	//Serial port event listener 
	private SerialPortDataListener listener;
	//Flag used for preventing
	//giving multiple disconnect notification.
	private boolean disconnectNotified;
	/**
	 * Makes sure disconnectNotified is reset to false only once per outage, until a heartbeat
	 * succeeds again.
	 */
	private boolean justOneNotify;
	
	//Timer TimerTask which sending signal
	//to device to se if is connected.
	private class Heartbeat extends TimerTask {
		@Override
		public void run() {
			//send message
			send("x");
			//check flag
			if (heartbeatHelper) {
				heartbeatHelper = false;
				retryCounter = 0;
				justOneNotify = false;
			} else {
				retryCounter++;
				// With a 5000 ms period, 12 missed beats is about one minute without a sign of life.
				// After that every further miss queues another "disconnect" line.
				if (retryCounter >= 12) {
					synchronized(readLock) {
						linesBuffer.add("disconnect");
						readLock.notifyAll();
					}
					//In case of continuous
					//disconnection successfull
					//reconnects could make 
					//double notify about 
					//disconnection. This fix it.
					if (!justOneNotify) {
						disconnectNotified = false;
						justOneNotify = true;
					}
				}
				
				// Reconnection is tried on every missed beat, not only after the threshold.
				reconnect();
			}
		}
	}
	
	//Listener for port events.
	//Data available events are read into lines,
	//the data-written event marks the connection as alive
	//(as a completed write does in realSend).
	private class PortListener implements SerialPortDataListener {
		private List<Byte> dataBuffer = new ArrayList<Byte>();
		@Override
		public void serialEvent(SerialPortEvent evt) {
			if(evt.getEventType() == SerialPort.LISTENING_EVENT_DATA_AVAILABLE) {
				//NOTE Size of buffer is setted
				//to readed bytes. Good idea?
				byte[] readBuffer = new byte[port.bytesAvailable()];
				port.readBytes(readBuffer, readBuffer.length);
				
				for (byte bt : readBuffer) {
					char chr = (char) bt;
					// '\r' is dropped and lines end at '\n', so both "\r\n" and "\n" endings work.
					if (chr != '\r') {
						//TODO Check does number of
						//eolc meters.
						if (chr == '\n') {
							// Empty lines are never queued, so readLine never returns "".
							if (!dataBuffer.isEmpty()) {
								String newLine = ""; //$NON-NLS-1$
								for (byte b : dataBuffer) {
									newLine += (char)b;
								}
								synchronized(readLock) {
									linesBuffer.add(newLine);
									readLock.notifyAll();
								}
								dataBuffer.clear();
							}
						} else {
							dataBuffer.add(bt);
						}
					}
				}
				
			} else if (evt.getEventType() == SerialPort.LISTENING_EVENT_DATA_WRITTEN) {
				// This event or a completed write in realSend sets the flag; the Heartbeat task clears it.
				heartbeatHelper	 = true;
			}
			
		}

		@Override
		public int getListeningEvents() {
			return SerialPort.LISTENING_EVENT_DATA_AVAILABLE | SerialPort.LISTENING_EVENT_DATA_WRITTEN;
		}
		
	}
	
	public ComConnection(String _name) throws IOException {
		name = _name;
		heartbeatHelper = true;
		retryCounter = 0;
		linesBuffer = new ArrayList<String>();
		sendBuffer = new ArrayList<String>();
		port = SerialPort.getCommPort(name);
		if (!connect()) {
			//TODO It would be nice to determine reason
			//of connection problem.
			throw new IOException("Target device is busy.");
		}
		
		port.addDataListener(new PortListener());
		port.addDataListener(listener);
		//Sending buffer out
		//TODO is it good to have this already in
		//constructor?
		//Maybe it would be better to make different
		//wakeup method.
		Timer senderTimer = new Timer("Sender");
		// Each run sends at most one queued message, about one per 100 ms. While the queue is
		// empty the run waits on sendLock and holds the timer thread.
		senderTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized(sendLock) {
					while(sendBuffer.isEmpty()) {
						try {
							sendLock.wait();
						} catch (InterruptedException ex) {
							//TODO add logging?
						}
					}
					
					realSend(sendBuffer.get(0));
					sendBuffer.remove(0);
				}
			}
		}, 0, 100);
		
		//Heartbeat
		Timer heartbeatTimer = new Timer("Heartbeat");
		// Sends "x" every 5000 ms and checks whether a data-written event or a completed write came
		// since the previous run.
		heartbeatTimer.schedule(new Heartbeat(), 0, 5000);
			
		
	}
	
	//ComConnection has buffer for sending
	//lines. 
	/**
	 * Send string to device
	 * @param message
	 */
	public void send(String message) {
		synchronized(sendLock) {
			sendBuffer.add(message);
			sendLock.notifyAll();
		}
	}
	
	private void realSend(String message) {
		// Where the data-written event is not delivered (Linux), a completed write is the sign of life.
		if (port.writeBytes(message.getBytes(), message.length()) == message.length()) heartbeatHelper = true;
	}
	
	/**
	 * Read single line from port
	 * @return
	 */
	public String readLine() {
		synchronized(readLock) {
			String result = null;
			// Blocks until a line arrives, including the "disconnect" marker from Heartbeat.
			// Interrupts are ignored and waiting goes on.
			while (linesBuffer.size() == 0) {
				try {
					readLock.wait();
					} catch (InterruptedException ex) {}
			}
			result = linesBuffer.get(0);
			linesBuffer.remove(0);
			return result;
			}
	}
	
	private synchronized boolean connect() {
		// Returns false if the port is already open, which makes the constructor throw
		// IOException.
		if (port.isOpen()) return false;
		return port.openPort();
		}



	private synchronized boolean disconnect() {
		if (!port.isOpen()) return false;
		// Listeners are removed before closing; reconnect adds a new PortListener only if opening
		// succeeds.
		port.removeDataListener();
		return port.closePort();
	}

	/**
	 * Try to reconnect. Since streams managment
	 * is done by com lib, reconnection is closing and opening 
	 * port again.
	 * close()
	 * open()
	 * @return true if success, otherwise false
	 */
	public boolean reconnect() {
		//TODO Reconnection can block
		//reading and writing threads.
		//Maybe reconnection should run in
		//own thread.
		disconnect();
		// A fresh port object is fetched by the same name instead of reopening the old one.
		// While the device is gone there is no port by that name, and this attempt fails.
		try {
			port = SerialPort.getCommPort(name);
		} catch (SerialPortInvalidPortException ex) {
			return false;
		}
		boolean status = connect();
		
		if (status) {
			port.addDataListener(new PortListener());
		}
		return status;
	}
	
	public void setDisconnectNotified(boolean notified) {
		disconnectNotified = notified;
	}
	
	public boolean isDisconnectNotified() {
		return disconnectNotified;
	}
}
