// Stand-in for the video ad SDK's ad description: only the type is used by the view fragments.
package com.elvovia.ad.internal.ad;

public class AdInfo {
}
