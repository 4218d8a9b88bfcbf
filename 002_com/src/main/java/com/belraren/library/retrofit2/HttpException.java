package com.belraren.library.retrofit2;

/** Exception for an unexpected {@link Response}. */
public class HttpException extends RuntimeException {
  private static String getMessage(Response<?> response) {
    Utils.checkNotNull(response, "response == null");
    return "HTTP " + response.code() + " " + response.message();
  }

  private final int code;
  private final String message;
  /**
   * code and message are kept in their own fields so they survive serialization. The transient
   * response does not.
   */
  private final transient Response<?> response;

  public HttpException(Response<?> response) {
    super(getMessage(response));
    this.code = response.code();
    this.message = response.message();
    this.response = response;
  }

  /** HTTP status code. */
  public int code() {
    return code;
  }

  /** HTTP status message. */
  public String message() {
    return message;
  }

  /**
   * The full HTTP response. This may be null if the exception was serialized, since the field is
   * transient.
   */
  public Response<?> response() {
    return response;
  }
}
