// Stand-in for the Audience Network ad SDK (an ad service, not rebuilt here): any ad that a
// listener hears from.
package com.facebook.ads;

public interface Ad {
}
