/*
 * Keeps one serial RFCOMM connection to a Bluetooth device and reports its progress as Handler
 * messages. connect starts a ConnectThread, which opens the socket off the caller's thread and, on
 * success, passes it to connected. connected then starts a ConnectedThread that reads until the
 * stream fails and writes on request. mState and both thread fields are guarded by the service's
 * monitor. The connect thread reports only while it is still the current attempt, and the
 * connected thread stays silent once cancelled. stop closes whichever threads exist and returns to
 * STATE_NONE.
 */
package com.brameria.smartaircondition.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brameria.smartaircondition.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * A serial (SPP) Bluetooth connection to one device, for the binding screens. Events go to the
 * handler: MESSAGE_STATE_CHANGE with the new state in arg1 (STATE_LISTEN after a failed or lost
 * connection), MESSAGE_READ with the byte count in arg1 and the bytes in obj, MESSAGE_WRITE,
 * MESSAGE_DEVICE_NAME with the name under DEVICE_NAME, and MESSAGE_TOAST with a text under TOAST.
 */
public class BluetoothService {

	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	/** Not connected. */
	public static final int STATE_NONE = 0;
	/** Idle after a failed or lost connection. */
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	/** The serial port profile. */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	/**
	 * Guarded by this and changed only through setState, so every change also reaches the handler.
	 */
	private int mState;

	public BluetoothService(Context context, Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mState = STATE_NONE;
		mHandler = handler;
	}

	private synchronized void setState(int state) {
		mState = state;
		if (mHandler != null) {
			// arg2 is -1 and carries nothing.
			mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
		}
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * Connects to device, dropping any other connection.
	 * 
	 * @param secure whether to use an authenticated (paired) socket
	 */
	public synchronized void connect(BluetoothDevice device, boolean secure) {
		// Closing the pending socket makes its connect() throw. Because mConnectThread is replaced
		// below, that thread sees it is no longer current and reports nothing.
		if (mState == STATE_CONNECTING && mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		mConnectThread = new ConnectThread(device, secure);
		mConnectThread.start();
		// This method holds the lock, so a new thread that fails at once blocks in setState until
		// here. The handler therefore sees STATE_CONNECTING before STATE_LISTEN.
		setState(STATE_CONNECTING);
	}

	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		if (mConnectThread != null) {
			// The attempt is dropped but not cancelled, since cancelling it would close the socket
			// being handed over.
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(MESSAGE_DEVICE_NAME);
			Bundle bundle = new Bundle();
			bundle.putString(DEVICE_NAME, device.getName());
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
		// The device name is queued before STATE_CONNECTED, so a handler reacting to the state
		// already has the name.
		setState(STATE_CONNECTED);
	}

	/** Closes the connection. */
	public synchronized void stop() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		setState(STATE_NONE);
	}

	/** Sends out to the device; does nothing while not connected. */
	public void write(byte[] out) {
		ConnectedThread r;
		synchronized (this) {
			if (mState != STATE_CONNECTED) {
				return;
			}
			// The thread is picked under the lock, but the write runs outside it so a slow write
			// does not block connect or stop. If stop runs in between, the write meets a closed
			// socket and the IOException is only logged.
			r = mConnectedThread;
		}
		r.write(out);
	}

	private void failed(String text) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(MESSAGE_TOAST);
			Bundle bundle = new Bundle();
			bundle.putString(TOAST, text);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
		// STATE_LISTEN rather than STATE_NONE lets the handler tell a failure from a deliberate
		// stop.
		setState(STATE_LISTEN);
	}

	private class ConnectThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final BluetoothDevice mmDevice;

		ConnectThread(BluetoothDevice device, boolean secure) {
			mmDevice = device;
			BluetoothSocket tmp = null;
			try {
				tmp = secure ? device.createRfcommSocketToServiceRecord(SPP_UUID)
						: device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
			} catch (IOException e) {
				LogUtil.log(BluetoothService.class, "socket create failed: " + e.getMessage());
			}
			mmSocket = tmp;
		}

		@Override
		public void run() {
			setName("BluetoothConnect");
			if (mAdapter != null) {
				mAdapter.cancelDiscovery();
			}
			// The constructor could not create a socket, so there is nothing to connect.
			if (mmSocket == null) {
				failed("Unable to connect device");
				return;
			}
			try {
				mmSocket.connect();
			} catch (IOException e) {
				try {
					mmSocket.close();
				} catch (IOException e2) {
					LogUtil.log(BluetoothService.class, "close failed: " + e2.getMessage());
				}
				// This is the same monitor the synchronized methods use, so the check cannot
				// interleave with connect or stop.
				synchronized (BluetoothService.this) {
					// A cancelled attempt is not reported.
					if (mConnectThread != this) {
						return;
					}
					mConnectThread = null;
				}
				failed("Unable to connect device");
				return;
			}
			synchronized (BluetoothService.this) {
				// The connection succeeded but this attempt was replaced or stopped meanwhile, so
				// its socket is closed instead of being used.
				if (mConnectThread != this) {
					try {
						mmSocket.close();
					} catch (IOException e) {
						LogUtil.log(BluetoothService.class, "close failed: " + e.getMessage());
					}
					return;
				}
			}
			// connected takes the lock again itself.
			connected(mmSocket, mmDevice);
		}

		void cancel() {
			try {
				if (mmSocket != null) {
					mmSocket.close();
				}
			} catch (IOException e) {
				LogUtil.log(BluetoothService.class, "close failed: " + e.getMessage());
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;
		/**
		 * Set by cancel on another thread and read in run after read throws, to tell a deliberate
		 * close from a lost link.
		 */
		private volatile boolean canceled = false;

		ConnectedThread(BluetoothSocket socket) {
			mmSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;
			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
				LogUtil.log(BluetoothService.class, "streams failed: " + e.getMessage());
			}
			mmInStream = tmpIn;
			mmOutStream = tmpOut;
		}

		@Override
		public void run() {
			setName("BluetoothConnected");
			// With no input stream, the loop never runs and nothing is reported.
			while (mmInStream != null) {
				try {
					// A new buffer each time: the message keeps its bytes.
					byte[] buffer = new byte[1024];
					// This blocks until data arrives. For 12 bytes, arg1 is 12 and only the first
					// 12 bytes of the 1024-byte buffer are meaningful.
					int bytes = mmInStream.read(buffer);
					// End of stream (-1) is handled like a lost connection.
					if (bytes < 0) {
						throw new IOException("end of stream");
					}
					if (mHandler != null) {
						mHandler.obtainMessage(MESSAGE_READ, bytes, -1, buffer).sendToTarget();
					}
				} catch (IOException e) {
					if (!canceled) {
						failed("Device connection was lost");
					}
					break;
				}
			}
		}

		void write(byte[] buffer) {
			try {
				// Runs on the caller's thread. The MESSAGE_WRITE below carries the caller's own
				// array.
				mmOutStream.write(buffer);
				if (mHandler != null) {
					mHandler.obtainMessage(MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
				}
			} catch (IOException e) {
				LogUtil.log(BluetoothService.class, "write failed: " + e.getMessage());
			}
		}

		void cancel() {
			// Set before closing, so that the read failure caused by the close is not reported as
			// a lost connection.
			canceled = true;
			try {
				mmSocket.close();
			} catch (IOException e) {
				LogUtil.log(BluetoothService.class, "close failed: " + e.getMessage());
			}
		}
	}
}
