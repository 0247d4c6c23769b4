package com.torvavia;

/**
 * Empty public class with no fields or methods of its own.
 */
public class ShareSuccess {
}
