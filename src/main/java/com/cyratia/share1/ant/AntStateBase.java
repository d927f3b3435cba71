/*
 * An empty abstract base type; it declares no members.
 */
package com.cyratia.share1.ant;

public abstract class AntStateBase {
}
