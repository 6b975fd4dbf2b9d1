/*
 * Serves host discovery data over RMI and reports component status, talking to the separate Dial
 * daemon only through files. A scan or status run is requested by creating an empty file that the
 * daemon is expected to delete, and callers may poll until it disappears. getHostData waits on a
 * semaphore file before joining host information from HostInfo with the daemon's path XML.
 * checkStatus derives status from the timestamp of the daemon's alive file compared with the last
 * one seen, and keeps it in one StatusContainer shared across calls. Timing settings are read from
 * and written to HostInfo.CFG_FILE.
 */
package com.hp.sanmgr.hostagent.dial;

import com.hp.jcore.framework.ComponentStatusIF;
import com.hp.jcore.framework.JCoreUnicastRemoteObject;
import com.hp.jcore.framework.ServiceManager;
import com.hp.jcore.framework.StatusContainer;
import com.hp.sanmgr.hostagent.HostDiscovery;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

public class DialServer extends JCoreUnicastRemoteObject implements HostDiscovery, ComponentStatusIF{

    /**
     * Supplies host XML, file timestamps and config values for every method below.
     */
    private HostInfo host = null;
	private long timeout;
    /**
     * Last alive-file timestamp accepted by checkStatus; 0 means none has been seen yet.
     */
    private long lastProbedTime = 0L;
    /**
     * Returned to callers of getComponentStatus and changed only by checkStatus after
     * construction.
     */
    private StatusContainer status;
    private long scantime, statustime;

	/**
	 * Levels passed to trace: MIN for entry, exit and values, MED for process-listing errors, MAJ
	 * for file and wait failures.
	 */
	private static final int MIN			= 8;	// minor
	private static final int MED			= 5; 	// medium
	private static final int MAJ			= 1;	// major

    // status messages
	private static final String STAT_INIT       = "2301";
	private static final String STAT_PASSED     = "2302";
	private static final String STAT_SHUTDOWN   = "2303";
	private static final String STAT_BROKEN     = "2304";

    public static final String SLASH = System.getProperty("file.separator");
    public static final String OS = System.getProperty("os.name");
	private static final String SCAN_FILE   = "tmp"  + SLASH + "scanfile";
    private static final String STAT_FILE   = "tmp"  + SLASH + "statusfile";
    /**
     * While this file exists, getHostData does not read the path XML.
     */
    private static final String SEMA_FILE   = "tmp"  + SLASH + "xml.sema";
	private static final String ALIVE_FILE  = "data" + SLASH + "dial.alive";
	private static final String STATUS_KEY	= "DIAL_STATUS_DELAY";
	private static final String SCAN_KEY	= "DIAL_DISCOVERY_DELAY";
	private static final String ALIVE_KEY   = "ALIVE_TIMEOUT";
	private static final String WINS 		= "Windows";
	private static final String OpenVMS 	= "OpenVMS";
	private static final String NETWR       = "NetWare";
	/**
	 * One process-listing command per platform, chosen in DialRunning from os.name.
	 */
	private static final String runningWINS = "net start";
	private static final String runningUNIX = "ps -ef";
	private static final String runningVMS = "./sbin/showproc.com";
	private static final String runningNETWARE = "modules";

    public DialServer() throws RemoteException {
	    super(ServiceManager.getSuggestedRemotePort());
  		host = new HostInfo();
  		status = new StatusContainer();
		// Until a probe runs, status is general level 1 with the init message.
		status.setGeneralStatus(1);
		status.setMessage(new String[]{STAT_INIT});
  	}

  	// check to see if Dial daemon or service is running
  	public boolean DialRunning() throws RemoteException {
		trace(MIN, "*** entering DialServer.DialRunning()");
		boolean running = false;
		String procOut = null;
		String listCommand;

		// pick the process-listing command for this OS
  		if (OS.startsWith(WINS)) {
 	  		listCommand = runningWINS;
  		} else if (OS.equals(OpenVMS)) {
  			listCommand = runningVMS;
  		} else if (OS.equals(NETWR)) {
        	listCommand = runningNETWARE;
  		} else {
  			listCommand = runningUNIX;
  		}

		try {
  			Process proc = Runtime.getRuntime().exec(listCommand);
  			InputStream in = proc.getInputStream();
  			BufferedReader br = new BufferedReader(new InputStreamReader(in));
  			try {
  				// Reading stops at the first matching line or at end of output. A line matches on
  				// Windows if, trimmed, it ends with OpenDial; on NetWare if it ends with
  				// diald.nlm; elsewhere if it ends with diald.
  				while ( (procOut = br.readLine() ) != null &&
						running == false) {
  					if (OS.startsWith(WINS))
					  	running = procOut.trim().endsWith("OpenDial");
                    else if (OS.startsWith(NETWR))
                        running = procOut.endsWith("diald.nlm");
					else
						running = procOut.endsWith("diald");
  				}
  			} finally {
  				br.close();
  				// The listing is no longer read, so its process and streams are released.
  				proc.destroy();
  			}
		} catch (IOException e) {
	  		// If the command cannot run or be read, the result stays false.
	  		trace(MED, "DialServer.DialRunning()", e);
		}

		trace(MIN, "*** exiting DialServer.DialRunning()");
		return running;
    }

	public byte[] getCompressedHostData() throws RemoteException {
		byte[] data = getHostData();
		// A null from getHostData, meaning the semaphore was still held, is passed on as null.
		if (data == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			GZIPOutputStream zos = new GZIPOutputStream(baos);
			// write(int) emits one byte, the low 8 bits of the length, ahead of the data; a length
			// of 300 is written as 44.
			zos.write(data.length);
			zos.write(data);
			zos.flush();
			// Closing writes the gzip trailer, and it must come before toByteArray or the output
			// would be incomplete.
			zos.close();

			return baos.toByteArray();
		} catch (IOException e) {
			throw new RemoteException("Error while compressing data", e);
		}
	}

	public byte[] getHostData() throws RemoteException {
		trace(MIN, "*** entering DialServer.getHostData()");

		// checking for semaphore file exists or not.
		File semaFile = new File(SEMA_FILE);
		int waitCount = 0;
		// Waits at most three 10-second sleeps (waitCount 0, 1 and 2), about 30 seconds, before
		// the recheck below.
		while (semaFile.exists()
			   && waitCount <= 2) {

			// wait for 10 seconds..
			trace(MIN, "semaphore file exists, can't access Dial XML file..");
			try {
				trace(MIN, "wait 10 seconds..");
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				// An interrupt is only traced; the loop keeps counting and can end early.
				trace(MAJ, "DialServer.getHostData()", e);
			}

			waitCount ++;
		}

		if (semaFile.exists()) {
			trace(MAJ, "still can't access Dial XML file after 30 second wait, try again later..");
			trace(MIN, "*** exiting DialServer.getHostData()");
			return null;
		}

		// The reply is the host information followed by the path XML lines, copied unchanged.
		XmlGenerator xml = new XmlGenerator("Dial");
		host.addHostInfo(xml);
		readPathXml(xml);
		trace(MIN, "*** exiting DialServer.getHostData()");
		return xml.finish();
	}


	// just return numerical time
	public String getLastIOChange() throws RemoteException {
		trace(MIN, "*** entering DialServer.getLastIOChange()");
		// The path file's last scan time as a decimal string, which hasChangedSince compares
		// against.
		return "" + host.getLastScanTime(HostInfo.PATH_FILE);
	}

	// return dialif version number
	public String getVersion() throws RemoteException {
		trace(MIN, "*** entering DialServer.getDialIFVersion()");
		return host.getDialIFVersion();
	}

	public boolean hasChangedSince(String timeLastChanged) throws RemoteException {
		trace(MIN, "*** entering DialServer.hasChangedSince()");
		String lastScanTime = "" + host.getLastScanTime(HostInfo.PATH_FILE);
		// Any difference counts, not only a newer time; a null argument also counts as changed.
		boolean hasChanged  = !(lastScanTime.equals(timeLastChanged));
		trace(MIN, "*** exiting DialServer.hasChangedSince()");
		return hasChanged;
	}

	/**
	 * Synchronized, so concurrent scan requests are handled one at a time, each possibly holding
	 * the lock while it waits.
	 */
	public synchronized void scanNow(boolean wait) throws RemoteException {
		trace(MIN, "*** entering DialServer.scanNow()");
	  	File scanFile = new File(SCAN_FILE);
	  	try {
	  	  	// Creating or truncating the empty file is the request. If creation fails it is only
	  	  	// traced, and with no file the wait below ends at once.
	  	  	FileOutputStream scanOutFile = new FileOutputStream(scanFile);
	  		scanOutFile.close();
	  	} catch (IOException e) {
		 	trace(MAJ, "DialServer.scanNow()", e);
	  	}
	  	try {
	  		// wait until the scan file has been consumed
	  		if (wait) {
	  			// Polls every 30 seconds with no upper limit until the file is deleted; an
	  			// interrupt ends the wait.
	  			while (scanFile.exists()) {
	  		 		Thread.sleep(30*1000L);
	  			}
	  		}
	  	} catch (InterruptedException e) {
		 	trace(MAJ, "DialServer.scanNow()", e);
	  	}
		trace(MIN, "*** exiting DialServer.scanNow()");
	}

	public void statusNow(boolean wait) throws RemoteException {
		trace(MIN, "*** entering DialServer.statusNow()");
	  	File statusFile = new File(STAT_FILE);
	  	try {
	  	 	FileOutputStream statusOutFile = new FileOutputStream(statusFile);
	  		if (statusOutFile != null)
		  		statusOutFile.close();
	  	} catch (IOException e) {
			trace(MAJ, "DialServer.statusNow()", e);
	  	}
	  	try {
	  		if (wait) {
	  			// As in scanNow, polls every 30 seconds until the status file is deleted, with no
	  			// upper limit.
	  			while (statusFile.exists()) {
	          		Thread.sleep(30*1000L);
	  			}
	  		}
	  	} catch (InterruptedException e) {
		 	trace(MAJ, "DialServer.statusNow()", e);
	  	}
		trace(MIN, "*** exiting DialServer.statusNow()");
	}

	public long getStatusTime() throws RemoteException {
		trace(MIN, "*** entering DialServer.getStatusTime()");
		// A value that is missing (null) or not a decimal long throws NumberFormatException to the
		// remote caller.
		statustime = Long.parseLong(host.getValueFromFile(STATUS_KEY, HostInfo.CFG_FILE));
		trace(MIN, "*** exiting DialServer.getStatusTime()");
		return statustime;
	}

	public long getScanTime() throws RemoteException {
		trace(MIN, "*** entering DialServer.getScanTime()");
		scantime = Long.parseLong(host.getValueFromFile(SCAN_KEY, HostInfo.CFG_FILE));
		trace(MIN, "*** exiting DialServer.getScanTime()");
		return scantime;
	}

	public void changeStatusTime(int minute) throws RemoteException {
		trace(MIN, "*** entering DialServer.changeStatusTime("+minute+")");
		// Stored as a decimal string of minutes under STATUS_KEY; getStatusTime reads the same key
		// back.
		host.setValueInFile(STATUS_KEY, ""+minute, HostInfo.CFG_FILE);
		trace(MIN, "*** exiting DialServer.changeStatusTime("+minute+")");
	}

	public void changeScanTime(int minute) throws RemoteException {
		trace(MIN, "*** entering DialServer.changeScanTime("+minute+")");
		host.setValueInFile(SCAN_KEY, ""+minute, HostInfo.CFG_FILE);
		trace(MIN, "*** exiting DialServer.changeScanTime("+minute+")");
	}

    /**
     * Appends each line of the path file to xml. A missing file adds nothing, and a read error is
     * only traced, keeping any lines already added.
     */
    private void readPathXml(XmlGenerator xml) {
	    trace(MIN, "entering DialServer.readPathXml()");
		try {
			File pathXml = new File(HostInfo.PATH_FILE);

			if (pathXml.exists()) {
				BufferedReader in = new BufferedReader(new FileReader(HostInfo.PATH_FILE));
				try {
	    			String str;
	  				while ((str = in.readLine()) != null) {
	  	    		   		xml.addLine(str);
	  				}
				} finally {
	  				in.close();
				}
  		   } else {
	    		   trace(MIN, "No File found " + HostInfo.PATH_FILE);
  		  }
		} catch (IOException e) {
  			trace(MAJ, "DialServer.readPathXml()", e);
		}
		trace(MIN, "exiting DialServer.readPathXml()");
	  }

	  public StatusContainer getComponentStatus(boolean probe) throws RemoteException {
		trace(MIN, "*** entering DialServer.getComponentStatus()");
		// Without probe, the last computed status is returned unchanged.
		if (probe) {
          	checkStatus();
		}

		return status;
	  }

	  public long getSuggestedTimeout() throws RemoteException {
		trace(MIN, "*** entering DialServer.getSuggestedTimeout()");
		// ALIVE_TIMEOUT is in minutes and is turned into milliseconds; 5 gives 300000.
		timeout = Long.parseLong(host.getValueFromFile(ALIVE_KEY, HostInfo.CFG_FILE)) * 60 * 1000L;
		trace(MIN, "*** exiting DialServer.getSuggestedTimeout()");
		return timeout;
	  }

	  private void checkStatus() {
	    trace(MIN, "entering DialServer.checkStatus()");
        // A timestamp of 0 from the alive file is treated as the daemon having shut down.
        long probeTime = host.getLastScanTime(ALIVE_FILE);
	    trace(MIN, "probeTime is " + probeTime);
        trace(MIN, "lastProbedTime is " + lastProbedTime);

        // check to see if the daemon/service dial.alive has changed
        if (probeTime == 0) {
          	// daemon/service must have shutdown
          	status.setGeneralStatus(5);
          	// General status 5 with the shutdown message; it is replaced once a nonzero timestamp
          	// appears.
          	status.setMessage(new String[]{STAT_SHUTDOWN});
        } else if ((lastProbedTime == 0) ||
                  (probeTime > lastProbedTime)) {
          	// daemon/service must have started up
          	lastProbedTime = probeTime;
          	// A first sighting or a newer timestamp means the daemon is alive, and that time
          	// becomes the new reference.
          	status.setGeneralStatus(2);
          	status.setMessage(new String[]{STAT_PASSED});
          } else {
          	// daemon/service should have updated this file by now
          	// therefore, something must be wrong.
          	long time = new Date().getTime();
			trace(MIN, "time is " + time);
          	// Broken only once the clock is a minute past the last accepted timestamp. With
          	// lastProbedTime 1000000, a time of 1050000 leaves status unchanged, while 1060000 or
          	// later sets level 4.
          	if (time >= lastProbedTime + 60*1000L) {
          		status.setGeneralStatus(4);
          		status.setMessage(new String[]{STAT_BROKEN});
          	}
          }

		trace(MIN, "status is " + status.getGeneralStatus());

		String [] msgs = status.getMessage();
		for (int i = 0; i < msgs.length; i++) {
			trace(MIN, "message is " + msgs[i]);
		}

		trace(MIN, "exiting DialServer.checkStatus()");
  	  }

	  /**
	   * Both trace overloads send their output through Dial_IF_Component.trace.
	   */
	  private void trace(int level, String msg) {
		Dial_IF_Component.trace(level, msg);
	  }

	  private void trace(int level, String msg, Exception e) {
		Dial_IF_Component.trace(level, msg, e);
	  }
}
