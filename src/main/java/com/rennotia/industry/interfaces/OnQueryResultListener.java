/*
 * Delivers one query answer: a success flag and the parsed result.
 */
package com.rennotia.industry.interfaces;

public interface OnQueryResultListener<T> {
    void OnQueryResult(boolean success, T result);
}
