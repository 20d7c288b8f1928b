// Stand-in for Facebook ShareContent: the common type of shareable content.
package com.facebook.share.model;

public abstract class ShareContent {
}
