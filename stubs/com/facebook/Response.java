// Stand-in for the Facebook SDK 3.x Graph Response (handed to Request callbacks; nothing of it is read).
package com.facebook;

public class Response {
}
