/*
 * Two-valued answer to an invitation: accepted or declined.
 */
package app.dramedex.signaling;

public enum InviteDecision {
	accepted,
	declined;

	InviteDecision() {}
}
