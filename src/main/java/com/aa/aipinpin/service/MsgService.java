/*
 * Declares an empty class with no fields or methods.
 */
package com.aa.aipinpin.service;

public class MsgService {
}
