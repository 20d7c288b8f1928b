// Stand-in for Facebook ShareContent (name never written by the code): the common type of shareable content.
package com.facebook.d.b;

public abstract class ShareContent {
}
