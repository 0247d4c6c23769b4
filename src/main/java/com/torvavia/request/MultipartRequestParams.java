package com.torvavia.request;

import java.util.LinkedHashMap;

/**
 * Text fields of a multipart upload.
 */
public class MultipartRequestParams extends LinkedHashMap<String, String> {
}
