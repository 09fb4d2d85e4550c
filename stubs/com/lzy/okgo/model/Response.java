/* Stand-in for OkGo's Response (okgo is not served): the body of a request's answer. */
package com.lzy.okgo.model;

public final class Response<T> {
  private final T body;

  public Response(T body) {
    this.body = body;
  }

  public T body() {
    return body;
  }
}
