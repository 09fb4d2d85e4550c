/* Stand-in for OkGo's StorageException (okgo is not served): a downloaded file that is missing or damaged. */
package com.lzy.okgo.exception;

public class StorageException extends Exception {
  public StorageException(String message) {
    super(message);
  }
}
