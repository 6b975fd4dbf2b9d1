package com.hp.sanmgr.hostagent.dial;

import com.hp.jcore.framework.JCoreFramework;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Gathers host and agent details into XML, and reads or rewrites keyword lines in config files.
 * Lookup results are cached in static fields shared by all instances, so each lookup repeats only
 * while its cached value is still empty.
 */
public class HostInfo
{
  /**
   * File separater for the current OS
   */
  public static final String SLASH = System.getProperty("file.separator");
  /**
   * Current OS
   */
  public static final String OS = System.getProperty("os.name");
  /**
   * Java's home directory
   */
  public static final String JAVAHOME = System.getProperty("java.home");
  /**
   * Traceing levels
   */
  private static final int MIN = 8;
  /**
   * Levels passed to Dial_IF_Component.trace: MIN for entry, exit and detail messages, MED for
   * lookup errors that are recovered from, and MAJ for errors that end a whole step.
   */
  private static final int MED = 5;
  private static final int MAJ = 1;

  /**
   * <b>addHostInfo</b> creates the XML for host info
   * @param xml - XmlGenerator object.
   */
  public void addHostInfo(XmlGenerator xml)
  {
    // All steps share one try, so any exception stops the output where it stands. Tags already
    // opened stay open, and the DialAgent element is not written.
    trace(MIN, "entering HostInfo.addHostInfo()");
    try {
      xml.addOpenTag(HOST);

      // Host IP address
      String hostAddress = JCoreFramework.getLocalHost().getHostAddress();
      xml.addLine(HOST_NAME, getHostName(hostAddress));         // Host name
      xml.addLine(HOST_ADDR, hostAddress);                      // Host IP address
      xml.addLine(LAST_IO_CHANGE, getLastScanTime(PATH_FILE));  // Last IO change
      xml.addLine(OS_TYPE, OS);                                 // Host operating system type
      xml.addLine(OS_VERSION, System.getProperty("os.version"));// Host operating system version
      xml.addLine(HOST_MODEL, System.getProperty("os.arch"));   // Host model (architecture)
      xml.addLine(HOST_SERIAL_NUM, getHostSerialNumber());      // Host serial no. if UNIX.
      xml.addLine(JAVA_VERSION, System.getProperty("java.version"));            // Java version
      xml.addLine(JAVA_VENDOR, System.getProperty("java.vendor"));              // Java vendor
      xml.addLine(JAVA_HOME, JAVAHOME);                                         // Java Home
      xml.addLine(JAVA_CLASS_VERSION, System.getProperty("java.class.version"));// Java class version
      xml.addLine(JAVA_CLASS_PATH, System.getProperty("java.class.path"));      // Java class path

      // Host agent version
      String DialIFVersion = getDialIFVersion();
      xml.addLine(VERSION, DialIFVersion); // Host agent version

      // getting the discovery polling period and status polling period
      // from dial.cfg
      xml.addLine(DISCOV_POLL_PERIOD, getValueFromFile("DIAL_DISCOVERY_DELAY",
                  CFG_FILE));
      xml.addLine(STATUS_POLL_PERIOD, getValueFromFile("DIAL_STATUS_DELAY",
                  CFG_FILE));
      // The Host attributes end here. The Network elements that follow nest inside Host until its
      // end tag below.
      xml.addCloseTag();

      // A literal IP string is not looked up, so this array holds only hostAddress and the loop
      // runs once.
      InetAddress[] allNetAddrs = InetAddress.getAllByName(hostAddress);
      for (int i=0; i < allNetAddrs.length; i++) {
          xml.addOpenTag(NETWORK);
          xml.addLine(IP_ADDRESS, allNetAddrs[i].getHostAddress()); //Network IP address
	  // NetworkNames has five slots. An index past 4 throws, and through the outer catch the
	  // document is cut short.
	  xml.addLine(DNS_NAME, getNetworkNames(i, allNetAddrs[i].getHostAddress())); // DNS name of each of the networks
	  xml.addCloseTag();
          // Each Network is an element with attributes and an explicit end tag but no content.
          xml.addEndTag(NETWORK); 
      }

      xml.addEndTag(HOST);

      // DialAgent is a sibling of Host under the root. It reuses the version fetched above, so the
      // version command does not run again.
      xml.addOpenTag(DIAL);

      xml.addLine(VERSION, DialIFVersion);//Host agent version

      xml.addLine(BUILD, "Release");

      xml.addCloseTag();
      
      xml.addEndTag(DIAL);

    } catch (Exception e) {
      trace(MAJ, "HostInfo.getHostInfo()", e);
    }
    trace(MIN, "exiting HostInfo.getHostInfo()");
  }


  /**
   * <b>getLastScanTime</b> queries Path.xml(the last time the I/O scan was done)
   * @param file - data/path.xml
   * @return this returns last modified time for data/path.xml file
   */
  public synchronized long getLastScanTime(String file)
  {
    trace(MIN, "entering HostInfo.getLastScanTime()");
    // Stays 0 when the file does not exist. Otherwise it holds milliseconds since the epoch, as
    // returned by File.lastModified.
    long lastTime = 0;
    File pathFile = new File(file);
    if (pathFile.exists()) {
      lastTime = pathFile.lastModified();
      trace(MIN, "LastScanTime = "+lastTime);
    }
    trace(MIN, "exiting HostInfo.getLastScanTime()");
    return lastTime;
  }



  /**
   * <b>getDialIFversion</b> gets the DIAL_IF host agent version
   * @return version
   */
  public synchronized String getDialIFVersion()
  {
    trace(MIN, "entering HostInfo.getDialIFVersion()");
    // The command runs only while no version is cached. An empty result leaves the cache empty, so
    // the next call runs the command again.
    if (DialIFVersion.equals("") || DialIFVersion.equals(null))
    {
      try {
	String CLASS_PATH = "classes/hostagent.jar";
	String cmd;

        if (OS.equals(OpenVMS)) {
	  cmd = "./sbin/getdialifversion.com";
	} else {
          // These relative paths resolve only when the working directory is the agent's install
          // directory, with jre one level above it.
          cmd = ".."+SLASH+"jre"+SLASH+"bin"+SLASH+"java -cp "+CLASS_PATH+
		" com.hp.sanmgr.hostagent.hostserver.JavaWhat "+
		" classes"+SLASH+"dial_if.jar";
        }

	trace(MIN, "command is " + cmd);
	Process proc = Runtime.getRuntime().exec(cmd);
        InputStream in = proc.getInputStream();
	BufferedReader br = new BufferedReader(new InputStreamReader(in));

	String outputLine;
	// Only the first line of the command's standard output is parsed.
	if((outputLine = br.readLine()) != null)
	{
	  StringTokenizer parser = new StringTokenizer(outputLine, ":");
	  try { // the version is the second ':' separated token
	    // Takes at most two ':' tokens and keeps the last one taken. For example, "dial_if.jar:
	    // A.02.00" gives "A.02.00". With only one token, that token is kept.
	    for (int i=0; ((parser.hasMoreTokens()) && (i<2)); i++) {
	      DialIFVersion = parser.nextToken().trim();
	    }

	  } catch(NoSuchElementException e) {
	    trace(MED, "HostInfo.getDialIFVersion()", e);
	  }
	} else {
	  DialIFVersion = "";
	}
	br.close();
      } catch(IOException e) {
	  trace(MED, "HostInfo.getDialIFVersion()", e);
      }
    }
    trace(MIN, "DialIFVersion = "+DialIFVersion);
    trace(MIN, "exiting HostInfo.getDialIFVersion()");
    return DialIFVersion;
  }


  /**
   * <b>getHostSerialNumber</b> runs the platform's host id command;
   * works for only UNIX platforms not for Windows or NetWare
   * @return HostSerialNumber
   */
  private synchronized String getHostSerialNumber()
  {
    trace(MIN, "entering HostInfo.getHostSerialNumber()");
    // On Windows and NetWare no command runs, and the cached value ("" by default) is returned.
    if (!OS.startsWith(WINS) && !OS.startsWith(NETWR)) {
      // When the command prints nothing, readLine gives null and null is cached. The null test
      // here makes the next call retry.
      if (HostSerialNumber == null || HostSerialNumber.equals("")) {
        Process proc = null;
        try {
          String cmd = new String();

	  // OS names are compared exactly here, unlike the prefix tests used for Windows and NetWare.
	  if (OS.equals(HPUX)) {
            cmd = HostIDHPUX;
	  } else if (OS.equals(SUN1) || OS.equals(SUN2) || OS.equals(LINX)) {
	    cmd = HostIDUX;
	  } else if (OS.equals(OSF1)) {
            cmd = HostIDOSF1;
	  } else if (OS.equals(OpenVMS)) {
            cmd = HostIDVMS;
	  } else if (OS.equals(AIX)) {
	    cmd = HostIDAIX;
	  }
          proc = Runtime.getRuntime().exec(cmd);

          InputStream in = proc.getInputStream();
          BufferedReader br = new BufferedReader(new InputStreamReader(in));
          // Only the first output line is kept, untrimmed. addLine trims it when it is written.
          HostSerialNumber = br.readLine();
          trace(MIN, "HostInfo.getHostSerialNumber() -- Host serial no. is "+
		HostSerialNumber);
          br.close();
	} catch(IOException | IllegalArgumentException e) { // an OS matching none leaves cmd empty
	    trace(MED, "HostInfo.getHostSerialNumber()", e);
	}
      }
    }
    trace(MIN, "exiting HostInfo.getHostSerialNumber()");
    return HostSerialNumber;
  }


  /**
   * <b>getHostName</b> gets Host's name
   * @param hostAddress - ip:address string
   * @return HostName - Host name
   */
  private String getHostName(String hostAddress)
  { 
    trace(MIN, "entering HostInfo.getHostName("+hostAddress+")");
    // Falls back to the IP string when the lookup fails or returns an empty name. The result is
    // cached in the static HostName.
    if (HostName.equals("") || HostName.equals(null)) {
      try {
	//Local Host Name
	HostName = JCoreFramework.getLocalHost().getHostName();
      } catch(UnknownHostException e) {
	trace(MED, "HostInfo.getHostName(" + hostAddress + ")", e);
	HostName = hostAddress;
      }
      if (HostName.equals("")) {
        HostName = hostAddress;
      }
    }
    trace(MIN, "exiting HostInfo.getHostName("+hostAddress+")");
    return HostName;
  }


  /**
   * <b>getNetworkNames</b> gets the DNS name of one of the Host's networks
   * @param i - index of the network
   * @param hostAddress - ip:address string
   * @return DNS name of the network at index i
   */
  private String getNetworkNames(int i, String hostAddress) {

    trace(MIN, "entering HostInfo.getNetworkNames("+i+", "+hostAddress+")");
    // This is a cache per address index. A lookup that yields "" is retried on the next call.
    if (NetworkNames[i].equals("") || NetworkNames[i].equals(null)) {
        NetworkNames[i] = getName(hostAddress);
	trace(MIN, "NetworkNames["+i+"] is "+NetworkNames[i]);
    }
    trace(MIN, "exiting HostInfo.getNetworkNames("+hostAddress+")");
    return NetworkNames[i];

  }

  /**
   * <b>getName</b> identifies DNS names(multiple) the hosts are associated with.
   * @param hostAddress - ip:address string
   * @return Network Host name
   */
  private synchronized String getName(String hostAddress) {

    trace(MIN, "entering HostInfo.getName("+hostAddress+")");
    String hostName = "";
    Process proc = null;
    try {

      // NetWare resolves the name through InetAddress instead of running an external command.
      if (OS.startsWith(NETWR)) {
	hostName = InetAddress.getByName(hostAddress).getHostName();
	return hostName;
      }

      String cmd = new String();
	if (OS.equals(HPUX) || OS.equals(LINX) || OS.equals(AIX)) {
          cmd = NameUX + hostAddress;

        } else if (OS.equals(OSF1)) {
	  cmd = NameUX + hostAddress;

        } else if (OS.equals(SUN1) || OS.equals(SUN2)) {
	  cmd = NameSUN + hostAddress;

        } else if (OS.startsWith(WINS)) {
	  cmd = NameWINS + hostAddress;

        } else if (OS.equals(OpenVMS)) {
	  // On OpenVMS the address is passed inside double quotes.
	  cmd = NameVMS + "\""+hostAddress+"\"";

        }

      proc = Runtime.getRuntime().exec(cmd);
      InputStream in = proc.getInputStream();
      BufferedReader br = new BufferedReader(new InputStreamReader(in));
      String outputLine;
      while((outputLine = br.readLine()) != null) {

	// For each line starting with "Name", the text after its last ':' is kept, and the last such
	// line wins. For example, "Name:    srv1.corp.local" gives "srv1.corp.local". If no line
	// matches, "" is returned.
	if (outputLine.startsWith("Name")) {
	  StringTokenizer parser = new StringTokenizer(outputLine, ":");
	  try {
	    while (parser.hasMoreTokens()) {
	      hostName = parser.nextToken().trim();
	    }

	  } catch (NoSuchElementException e) {

            trace(MED, "HostInfo.getName(" + hostAddress + ")", e);
          }
        }
      }
      br.close();
    } catch(IOException | IllegalArgumentException e) { // an OS matching none leaves cmd empty

      trace(MED, "HostInfo.HostName(" + hostAddress + ")", e);
    }
    trace(MIN, "exiting HostInfo.getName(" + hostAddress + ")");
    return hostName;
  }


  /**
   * <b>getValueFromFile</b> gets values from config and it's file passed.
   * @param keyWord - value name using which value will be retrieved from config file
   * @param fileName - config file
   * @return string - value is string
   */
  protected String getValueFromFile(String keyWord, String fileName)
  {
    trace(MIN, "entering HostInfo.getValueFromFile(" + keyWord + ", " + fileName + ")");
    // Returns "" when no line matches and the text "IOException" when the file cannot be read.
    String found = "";
    try {
      BufferedReader br = new BufferedReader(new FileReader(fileName));
      String str;
      while((str=br.readLine()) != null)
      {
	// This is a prefix match, so a key that begins a longer key also matches that longer key's
	// line. The value is the last whitespace-separated token, and the last matching line wins. For
	// example, "DIAL_STATUS_DELAY   300" gives "300".
	if (str.startsWith(keyWord)) {
	  StringTokenizer parser = new StringTokenizer(str);
	  try {
	    while (parser.hasMoreTokens()) {
	      found = parser.nextToken().trim();
	    }
	  } catch (NoSuchElementException e) {
	    trace(MED, "HostInfo.getValueFromFile(" + keyWord + ", " +
					     fileName + ")", e);
	  }
	}
      }
      br.close();
    } catch (IOException e) {
      trace(MAJ, "HostInfo.getValueFromFile(" + keyWord + ", "+ fileName +")", e);
      found = "IOException";
    }
    trace(MIN, "exiting HostInfo.getValueFromFile(" + keyWord + ", " + fileName + ")");
    return found;
  }

  /**
   * <b>setValueInFile</b> sets the values in config and it's file passed.
   * @param keyWord - value name using which value will be stored into config file
   * @param value - new value for the keyWord
   * @param fileName - config file
   */
  protected synchronized void setValueInFile(String keyWord, String value, String
    fileName)
  {
    trace(MIN, "entering HostInfo.setValueInFile(" + keyWord + ", " + value +
					", " + fileName + ")");
    // The whole file is read into memory before it is reopened, because FileWriter empties the
    // file when it opens it.
    Vector save = new Vector();
    try {
      BufferedReader br = new BufferedReader(new FileReader(fileName));
      String s,s2;
      while((s=br.readLine()) != null)
      {
	s2=s;
	// Every line starting with the key becomes "key value" with a single space. A key not found in
	// the file is not appended.
	if (s.startsWith(keyWord)) {
	  s2 = keyWord+" "+value;
	}
	save.addElement(s2);
      }
      br.close();
      PrintWriter outFile = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
      for (int i=0; i<save.size(); i++) {
	Object sObject = save.elementAt(i);
	trace(MIN, "save("+i+") is "+sObject);
        outFile.println(sObject);
      }
      save.removeAllElements();
      outFile.close();
    } catch(IOException e) {
      trace(MAJ, "HostInfo.setValueInFile(" + keyWord + ", " + value + ", " +
					fileName + ")", e);
    }
    trace(MIN, "exiting HostInfo.setValueInFile(" + keyWord + ", "
					+ value + ", " + fileName + ")");
  }
      
    
  /**
   * <b>trace</b> creates the debug messages for this class.
   * @param debugLevel -  traceLevel
   * @param debugMessage - message to be logged
   */
  private void trace(int debugLevel, String debugMessage) {

    Dial_IF_Component.trace(debugLevel, debugMessage);

  }

  /**
   * <b>trace</b> creates the debug messages for this class.
   * @param debugLevel -  traceLevel
   * @param debugMessage - message to be logged
   * @param e - exception encountered
   */
  private void trace(int debugLevel, String debugMessage, Exception e) {

    Dial_IF_Component.trace(debugLevel, debugMessage, e);

  }

  /**
   * Lookup caches, where "" means not fetched yet. Each NetworkNames slot matches an address
   * position.
   */
  private static String HostName = "";
  private static String DialIFVersion = "";
  private static String HostSerialNumber = "";
  private static String NetworkNames[] = {"", "", "", "", ""};
  protected static final String PATH_FILE =
				  ("data"+SLASH+"path.xml");
  protected static final String CFG_FILE =
				  ("config"+SLASH+"dial.cfg");
  private static final String WINS = "Windows";
  private static final String HPUX = "HP-UX";
  private static final String SUN1 = "Solaris";
  private static final String SUN2 = "SunOS";
  private static final String LINX = "Linux";
  private static final String AIX = "AIX";
  private static final String OSF1 = "OSF1";
  private static final String OpenVMS = "OpenVMS";
  private static final String NETWR = "NetWare";
  private static final String HOST = "Host";
  private static final String NETWORK = "Network";
  private static final String DIAL = "DialAgent";
  private static final String HOST_NAME = "HostName";
  private static final String HOST_ADDR = "HostIpAddress";
  private static final String LAST_IO_CHANGE = "LastIOChange";
  private static final String OS_TYPE = "OsType";
  private static final String OS_VERSION = "OsVersion";
  private static final String HOST_MODEL = "HostModel";
  private static final String HOST_SERIAL_NUM = "HostSerialNum";
  private static final String JAVA_VERSION = "JavaVersion";
  private static final String JAVA_VENDOR = "JavaVendor";
  private static final String JAVA_HOME = "JavaHome";
  private static final String JAVA_CLASS_VERSION = "JavaClassVersion";
  private static final String JAVA_CLASS_PATH = "JavaClassPath";
  private static final String IP_ADDRESS = "IpAddress";
  private static final String DNS_NAME = "DnsName";
  private static final String VERSION = "Version";
  private static final String DISCOV_POLL_PERIOD = "DiscovPollPeriod";
  private static final String STATUS_POLL_PERIOD = "StatusPollPeriod";
  private static final String BUILD = "Build";
  private static final String HostIDHPUX = "/usr/bin/uname -i";
  private static final String HostIDUX = "/usr/bin/hostid";
  private static final String HostIDAIX = "/usr/sbin/hostid";
  private static final String HostIDOSF1 = "/usr/sbin/hostid";
  private static final String NameUX = "/usr/bin/nslookup ";
  private static final String NameSUN = "/usr/sbin/nslookup ";
  private static final String NameWINS = "cmd.exe /C nslookup -timeout=10 ";
  private static final String HostIDVMS = "./sbin/hostid.com";
  private static final String NameVMS = "./sbin/nslookup.com ";

}
