/* Stand-in for the TUTK IOTC SDK (not served): the output of AVAPIs.avClientStartEx; the callers read none of it. */
package com.tutk.IOTC;

/**
 * No fields here; the SDK's output config carries results of the started session.
 */
public class St_AVClientStartOutConfig {
}
