/*
 * Outcome codes that a background task reports through AsyncTaskMessage.
 */
package torsazo.mobile.async;

public enum AsyncTaskResults
{
	Success,
	Error,
	Exception,
	NoData
}
