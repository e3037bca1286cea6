/*
 * Stand-in for the RongCloud IM SDK (io.rong.*), written from the app's callers: the content of a
 * message; the app's message beans extend it.
 */
package io.rong.imlib.model;

public abstract class MessageContent {
}
