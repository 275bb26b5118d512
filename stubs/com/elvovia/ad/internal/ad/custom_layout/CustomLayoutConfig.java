// Stand-in for the video ad SDK's layout colours, as colour strings such as "#FF0000".
package com.elvovia.ad.internal.ad.custom_layout;

public class CustomLayoutConfig {
    public String textColor = "#FFFFFF";
    public String remainingColor = "#808080";
    public String progressColor = "#FFFFFF";
    public String backgroundColor = "#000000";
}
