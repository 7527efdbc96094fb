// Plain stand-in for a crash-reporting kit, under the short name the app calls.
package com.a.a;

public class a_2 {
}
