/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.gallavex.view;

public class ViewPagerIndicator {}
