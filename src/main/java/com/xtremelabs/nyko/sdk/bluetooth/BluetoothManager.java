package com.xtremelabs.nyko.sdk.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.xtremelabs.nyko.sdk.NykoErrors;
import com.xtremelabs.nyko.sdk.NykoStates;
import com.xtremelabs.nyko.sdk.common.Common;
import com.xtremelabs.nyko.sdk.common.Constants;
import com.xtremelabs.nyko.sdk.common.NLog;
import com.xtremelabs.nyko.sdk.common.ProgressState;
import com.xtremelabs.nyko.sdk.drivers.NykoGamepadDriver;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;

@SuppressLint("NewApi")
public class BluetoothManager {

	private static boolean connectedToGamepad=false;
	private static boolean searchingForGamepad=false;
	private static FoundDevice foundDevice=null;
	private static NykoGamepadDriver driver=null;

	public static void ensureDeviceHasBluetooth() throws Exception{
		/** Ensure the device has bluetooth */
		if ((BluetoothAdapter.getDefaultAdapter()==null)) {
			throw new Exception("Device has no Bluetooth Adapter.");
		}
	}

	public static boolean ensureBluetoothIsOn() {
		if (!BluetoothInstance.get().isOn()) {
			return BluetoothInstance.get().initBluetooth();
		}
		return true;
	}

	public static void restartBluetoothStack() {
		BluetoothInstance.get().turnOffBluetooth();
		BluetoothInstance.get().initBluetooth();
	}

	/**
	 * Prepares Bluetooth and starts scanning for a Nyko device
	 * if not already connected or searching.
	 */
	public static void connect(){
		NLog.d("BluetoothManager :: trying to connect....");
		try{
			/**
			 * Make sure the current thread has a looper.
			 */
			if (Looper.myLooper()== null) {
				// Looper.prepare throws if the thread already has a looper, hence the check.
				Looper.prepare();
			}
			BluetoothInstance.initInstance();
			// Registering only when not yet registered keeps repeated connect calls from adding
			// listeners twice.
			if(!BluetoothInstance.get().areListenersRegistered()){
				BluetoothInstance.get().registerListeners();
			}

			//Ensures device has BlueTooth
			ensureDeviceHasBluetooth();
			Common.updateProgress(true, ProgressState.START_BLUETOOTH_DISCOVERY);

			NLog.d("BluetoothManager :: HAS BT && connecting .... " );

			// Begins scanning and pairing with device
			if(!connectedToGamepad && !searchingForGamepad){
				NLog.d("BluetoothManager: Connecting to gamepad");
				ensureBluetoothIsOn();
				scanForNykoDevice();
			}

		}catch (Exception e) {
			// Any failure above tears down the whole connection state before reporting error code
			// 2.
			handleControllerDisconnected();
			NLog.d("BluetoothManager connect() Exception: "+e.getMessage());
			Common.getNykoService().notifyError(NykoErrors.ERROR_BT_COMMUNICATIONS, e.getMessage());
		}
	}

	public static void scanForNykoDevice() throws Exception{
		NLog.d("Scanning for devices...");
		// Reset the Bluetooth instance
		BluetoothInstance.initInstance();
		handleExistingBonds();
		/** Start discovery if Bluetooth is on, otherwise try to turn it on */
		if(BluetoothInstance.get().isOn()){ 
			// Discovery begins if no previous discovery has started 
			if(!BluetoothInstance.get().isDiscovering()){
				BluetoothInstance.get().startDiscovery();
			}
		} else if(!BluetoothInstance.get().initBluetooth()) {
			NLog.d("Early termination of scanning");
			// Failed to turn on Bluetooth:
			throw new Exception("Bluetooth Adapter is NULL");
		}
	}

	public static void startPairing(FoundDevice device){
		/** Run the handshake connector for the device */
		NykoBtConnector handshake= device.getBtHandShakeConnector();
		// Stored so disconnect can later close and cancel this same handshake.
		BluetoothInstance.get().setNykoHandshake(handshake);
		handshake.execute();
	}

	public static void finishPairing(FoundDevice host) {   
		try {
			// create a gamepad driver from the FoundDevice
			driver = host.getGamepadDriver();

		}catch (Exception e) {
			e.printStackTrace();
			NLog.d("BluetoothManager finish pairing fail to  initialized gamepad driver."); 
			handleControllerDisconnected();
			Common.getNykoService().notifyError(NykoErrors.ERROR_BT_COMMUNICATIONS, e.getMessage());
			return;
		}
		// Start polling for controller input
		Common.setRunPollingThread(true);
		
		// The polling flag is set before the driver thread starts; the thread is given the local
		// driver just created.
		startDriver(driver);

		NLog.d("BTManager - finished Pairing");
	} 

	private static void handleExistingBonds(){			
		//get a list of bonded devices
		Set<BluetoothDevice> devices= BluetoothInstance.get().getBondedDevices();
		for(BluetoothDevice bdevice : devices){
			NLog.d("BOUND DEVICE:"+bdevice.getAddress());
			Constants.ControllerType controllerType= Constants.ControllerType.getControllerTypeFromMac(bdevice.getAddress());
			// Each bonded device whose MAC maps to a known controller type is unpaired, and the
			// calling thread blocks until that device reports BOND_NONE.
			if(controllerType != Constants.ControllerType.UNKNOWN){

				// Unpair an existing device so we do a fresh connection
				BluetoothInstance.get().unpairDevice(bdevice);
				// Wait until the device is no longer bonded
				while(bdevice.getBondState() != BluetoothDevice.BOND_NONE){
				}		
			}
		}
	}
	
	/**
	 * Reports the first known controller bond without unpairing it.
	 */
	public static boolean hasExistingBonds(){			
		//get a list of bonded devices
		boolean pairedWithNyko = false;
		Set<BluetoothDevice> devices= BluetoothInstance.get().getBondedDevices();
		for(BluetoothDevice bdevice : devices){
			NLog.d("BOUND DEVICE:"+bdevice.getAddress());
			Constants.ControllerType controllerType= Constants.ControllerType.getControllerTypeFromMac(bdevice.getAddress());
			if(controllerType != Constants.ControllerType.UNKNOWN){
				pairedWithNyko = true;
				break;
			}
		}
		return pairedWithNyko;
	}

	public static void startDriver(NykoGamepadDriver driver){
		Thread driverThead=new Thread(driver);
		driverThead.start();
	}
	
	public static void stopDriver(){
		driver.terminateDriver();
		// Blocks until the driver reports termination; driver is only set by finishPairing, so
		// this and pause/resume need a completed pairing first.
		while(!driver.isTerminated()){
		}
	}

	/**
	 * Shuts down the Bluetooth connection and closes the device sockets.
	 */
	public static boolean disconnect(){
		// Stop current bluetooth search
		try {
			BluetoothInstance.get().stopDiscovery();
		} catch (Exception e) {
			e.printStackTrace();
		}		
		// Close bluetooth connection and clear device
		try {
			// Without a found device nothing is closed and false is returned.
			if(getFoundDevice()== null){
				return false;
			}
			// Each close runs in its own try so one failure does not skip the later sockets or the
			// handshake cancel.
			try {
				BluetoothInstance.get().getNykoHandshake().closeConnectionWithHost();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			try {
				NLog.d("BTManager - disconnecting interrupt socket ");
				if (getFoundDevice().getInterruptSocket() != null){
					getFoundDevice().getInterruptSocket().close();
					NLog.d("BTManager - INTERRUPT socket disconnected");
				} else {
					NLog.d("BTManager - No INTERRUPT socket available for disconnect.");
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				NLog.d("BTManager - disconnecting control socket ");
				if (getFoundDevice().getControlSocket() != null){
					getFoundDevice().getControlSocket().close();
					NLog.d("BTManager - CONTROL socket disconnected");
				} else {
					NLog.d("BTManager - No CONTROL socket available for disconnect.");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				/** Cancel the running handshake connector */
				NykoBtConnector handshake= BluetoothInstance.get().getNykoHandshake();
				if(handshake!= null){
					handshake.cancel(true);				
				}
				/** Set the Handshake object to null **/
				BluetoothInstance.get().setNykoHandshake(null);
			} 
			catch (Exception e1) {
				e1.printStackTrace();
			}

			NLog.d("BTManager - disconnecting");
			return true;
		} catch (Exception e) {
			NLog.d("Error disconnecting: " + "Exception :" + e);
		}
		return false;

	}

	public static boolean unpair() {
		return BluetoothInstance.get().unpairDevice();	
	}

	/**
	 * True only when a found device exists, is bonded, and the connected flag is set.
	 */
	public static boolean isConnectedToGamepad(){
		NLog.d("Bluetooth Manager : isConnectedToGamepad");

		/** Connected only while the found device is bonded */
		return (BluetoothInstance.get().getFoundDevice()== null ? false
				:BluetoothInstance.get().getFoundDevice().DEVICE.getBondState()== BluetoothDevice.BOND_BONDED)? 
				connectedToGamepad: false;
	}

	public static void setConnectedToGamepad(boolean b){
		connectedToGamepad = b;
	}
	
	public static boolean isSearchingForGamepad(){
		return searchingForGamepad;
	}
	
	public static void setSearchingForGamepad(boolean b){
		searchingForGamepad = b;
	}
	
	public static FoundDevice getFoundDevice(){
		return foundDevice;
	}
	
	/**
	 * Keeps this copy and the BluetoothInstance copy the same; null clears both.
	 */
	public static void setFoundDevice(FoundDevice device){
		foundDevice = device;
		BluetoothInstance.get().setFoundDevice(device);
	}
	
	public static boolean isDeviceConnectedToSystem(BluetoothDevice device, UUID uuid){
		boolean connected = false;
		if (device != null){
			try {
				BluetoothSocket s = device.createRfcommSocketToServiceRecord(uuid);
				try {
					s.connect();
				} finally {
					// Closed also when the connect throws.
					try {
						s.close();
					} catch (IOException closeFailed) {
					}
				}
			}catch (Exception e) {
				NLog.d("BlueToothManager isDeviceConnectedToSystem Error: " + e.getMessage());
				// Only an exception whose text contains "busy" counts as connected; a connect that
				// succeeds, or fails any other way, leaves the result false.
				if (e.toString().contains("busy")){
					connected = true;
				}
			}
		}
		return connected;
	}

	/**
	 * The driver is told to terminate first, so the sockets closing below are not reported as a
	 * lost pad. Unpair and disconnect are each guarded so state is still reset and
	 * NYKO_GAMEPAD_DEVICE_DISCONNECTED is still sent; always returns true.
	 */
	public static boolean handleControllerDisconnected(){
		if (driver != null) {
			driver.terminateDriver();
		}
		try {
			BluetoothManager.unpair();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			BluetoothManager.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		BluetoothInstance.get().unregisterListeners();
		setConnectedToGamepad(false);
		setSearchingForGamepad(false);
		setFoundDevice(null);
		Common.getNykoService().notifyGamepadConnectionStateChanged(NykoStates.NYKO_GAMEPAD_DEVICE_DISCONNECTED);
		
		return true;
	}

	public static void pauseDriver(){
		NLog.d("BluetoothManager pauseDriver()");
		driver.pause();
	}
	
	public static void resumeDriver(){
		NLog.d("BluetoothManager resumeDriver()");
		driver.resume();
	}
}
