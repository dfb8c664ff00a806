// Stand-in for the AdMob SDK's Ad: the type that its AdListener callbacks are handed.
package com.google.ads;

public interface Ad {
}
