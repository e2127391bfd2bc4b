package com.fennetor.proton.isepl;

/**
 * The feed a news screen shows; the screen keeps only its items, through RSSParser.
 */
public class RSSFeed {
}
