/* Stand-in for the host framework's ServiceDescriptor: the named values that say which host agent to log on to. */
package com.hp.jcore.framework;

import com.hp.jcore.util.ProfileDictionary;

public class ServiceDescriptor extends ProfileDictionary {
}
