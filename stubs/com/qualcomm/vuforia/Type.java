/* Stand-in for Vuforia's tracker type (com.qualcomm.vuforia.Type; not served). */
package com.qualcomm.vuforia;

public class Type {
}
