/*
 * Constants for host discovery events: one category name and event flags. Each flag is a distinct
 * bit, so several can be combined into one long mask with bitwise OR and tested with AND.
 */
package com.hp.sanmgr.hostagent;

public class EventMap {

	public static final String CAT = "HostDiscovery";

    /**
     * DialEvents posts its whole host XML under this flag.
     */
    public static final long MULTIPLEEVENTS		= 0x0000000000000001L;
    public static final long ADDLUN             = 0x0000000000000002L;
    public static final long DELLUN             = 0x0000000000000004L;
    public static final long ADDHBA             = 0x0000000000000008L;
    public static final long DELHBA             = 0x0000000000000010L;
    public static final long PATHSTATCHGLUN     = 0x0000000000000020L;
    public static final long PATHSTATCHGHBA     = 0x0000000000000040L;
    public static final long DEVSTATCHGLUN      = 0x0000000000000080L;
    public static final long DEVSTATCHGHBA      = 0x0000000000000100L;

}
