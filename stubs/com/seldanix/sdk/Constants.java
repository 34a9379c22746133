// Stand-in for the push SDK's string decoder: it decodes nothing and returns what it is given.
package com.seldanix.sdk;

public final class Constants {
    public static String a(String text) {
        return text;
    }
}
