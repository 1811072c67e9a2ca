/*
 * Holds the single, eagerly created WebSearchTransformStat that getInstance returns.
 */
package com.daltedex.adservice.web;

public class WebSearchTransformStatHolder {
    public static final WebSearchTransformStat transformStat = new WebSearchTransformStat();

}
