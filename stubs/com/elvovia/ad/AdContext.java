// Stand-in for the video ad SDK's ad context (the SDK is outside code that can't be had): only the
// type is used by the view fragments.
package com.elvovia.ad;

public class AdContext {
}
