/*
 * Declares no members, so implementing it adds nothing to a class.
 */
package com.melbelor.drs.helper;

public interface UserService {

}
