/*
 * STAND-IN for the Wireless Messaging API (JSR 120), which no registry serves:
 * the parent of the messages the game sends. See README, "SMS stand-in".
 */
package javax.wireless.messaging;

public interface Message {
}
