/*
 * Sends a one-shot host discovery event. main first sets the RMI host name from the first
 * non-blank line of an IP file, if that file exists. The constructor then builds host information
 * as XML, logs in to the local event server and posts the XML as one MULTIPLEEVENTS event. Logon
 * waits up to a timeout read from dial.scp. Afterwards the events file under data is deleted
 * whether or not anything was posted.
 */
package com.hp.sanmgr.hostagent.dial;

import com.hp.jcore.eventserver.LocalEventServer;
import com.hp.jcore.eventserver.SEvent;
import com.hp.jcore.framework.ClientFramework;
import com.hp.jcore.framework.ComponentMgr;
import com.hp.jcore.framework.JCoreFramework;
import com.hp.jcore.framework.ServiceDescriptor;
import com.hp.jcore.util.ProfileDictionary;
import com.hp.jcore.util.PropertyDB;
import com.hp.sanmgr.hostagent.EventMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class DialEvents {
    public static final String SLASH = System.getProperty("file.separator");
    public static final String POUND = "#";
    public static final String LT = "<";
    public static final String GT = ">";

    public DialEvents() {
		System.out.println("--entering DialEvents ... ");

		// fill in HostInfo
		System.out.println("getting HostInfo");
		XmlGenerator xml = new XmlGenerator("Dial");
		HostInfo hostData = new HostInfo();
		hostData.addHostInfo(xml);
		System.out.println("*** xml ***");
		System.out.println(xml.toString());

		// get a reference to LocalEventServer
		LocalEventServer connect = getConnection();
		// Without a logged-in event server nothing is posted, but the steps below still run.
		if (connect != null) {
			// then post event.
			connect.postServerEvent( new SEvent(EventMap.CAT, EventMap.MULTIPLEEVENTS, xml.finish()) );
		} else {
			System.out.println("connect is null");
		}

		// Deletion is attempted on every run; its outcome is only printed.
		File efile = new File(EVENTS_FILE);
		if (efile != null) {
			System.out.println( (efile.delete() ? "deleted " : "could not delete ") + EVENTS_FILE);
		}

		System.out.println("--exiting DialEvents()");
    }

    public static void main(String args[]) {

        // A config path already set as a system property is kept; only when it is absent is the
        // DialEvents default used.
        if (System.getProperty("com.hp.jcore.framework.ServiceManager.configFile") == null)
            System.setProperty("com.hp.jcore.framework.ServiceManager.configFile",
                               "./config/ServiceManager.DialEvents.cfg");

		try {
			// If there is an IP file, set it in the host name
			File myIP = new File(IP_FILE);
			if (myIP.exists()) {
				BufferedReader br = new BufferedReader(new FileReader(IP_FILE));
				try {
					boolean notDone = true;
					// Blank lines are skipped. The first non-blank trimmed line becomes the RMI
					// host name and ends the loop, as does end of file.
					while (notDone) {
						String buf = br.readLine();
						if (buf == null) {
							notDone = false;
						} else {
							buf = buf.trim();
							if (buf.length() > 0) {
								System.getProperties().put("java.rmi.server.hostname", buf);
								notDone = false;
							}
						}
					}//WEND
				} finally {
					br.close();
				}
			}

		} catch (IOException ip) {
			// A failed IP file read is only printed, and startup continues with the default RMI
			// host name.
			ip.printStackTrace();
		}

		// All work happens in the constructor; the instance is not kept.
		new DialEvents();

    }

	/**
	 * Logs in to the HostAgent service on this machine's host name, or on "localhost" if that
	 * lookup throws. Returns the client event server interface, or null when logon fails within
	 * the timeout.
	 */
	private LocalEventServer getConnection() {
		System.out.println("--entering DialEvents.getConnection()");

		String hostName = "";
		LocalEventServer les = null;

		try {
	  		hostName = JCoreFramework.getLocalHost().getHostName();
		} catch (Exception e) {
			hostName = "localhost";
		}

        // Logon information
        ServiceDescriptor target = new ServiceDescriptor();
        target.setStringValue("SERVER_HOST", hostName);
        target.setStringValue("SERVICE_NAME", "HP SAN Manager HostAgent");

		ProfileDictionary profile = new ProfileDictionary();
		profile.setStringValue("NO_UPDATE","true");
		profile.setStringValue("COMPONENT_DB", CLI_FILE);

		// get a Client proxy
		ClientFramework connection = new ClientFramework(profile, target);

		long timeout	= 0;
		try {
			PropertyDB dialProp = new PropertyDB(new File("./config/dial.scp"));

			// The timeout is in seconds and defaults to 300, also when dial.scp cannot be read.
			// For example, 300 becomes a 300000 ms wait for logon.
			timeout = dialProp.getLong(null, "DIAL_SENDEVENT_TIMEOUT", 300L);

		} catch (Exception ex) {
			timeout = 300;
		}

		// wait for logon up to the configured timeout (seconds)
		int rc = connection.waitForLogon(timeout * 1000L);
		// Any nonzero return code counts as failed logon and leaves les null.
		if (rc != 0)
		  System.out.println("ERROR: can't log in to host: " + hostName + ". The timeout is " + timeout);
		else {
		  System.out.println("login successfully..");
		  ComponentMgr cmgr = connection.getComponentMgr();
		  // The looked-up interface is cast directly, so the name must resolve to a
		  // LocalEventServer.
		  les = (LocalEventServer) cmgr.getInterface("CLIENT_EVENT_SERVER");
		}

		System.out.println("--exiting DialEvents.getConnection()");
		return les;
	}

	  /**
	   * Paths are relative to the working directory and use the platform separator.
	   */
	  private static final String EVENTS_FILE     = "data" + SLASH + "dialevent.xml";
	  private static final String CLI_FILE = "config" + SLASH + "dialeventclient.prp";
	  private static final String IP_FILE  = "config" + SLASH + "commIpAddr.txt";

}
