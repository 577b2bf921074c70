/*
 * Builds a text request through chained calls, with fields separated by tabs and rows by newlines.
 * getRequest returns everything appended so far and can be called repeatedly.
 */
package kz.norvelor.services.request;

public class RequestBuilder {

    private final StringBuilder mRequest = new StringBuilder();

    /**
     * The constructor is private, so instances come only from Create.
     */
    private RequestBuilder() { }

    public static RequestBuilder Create() {
        RequestBuilder requestBuilder = new RequestBuilder();


        return requestBuilder;
    }

    /**
     * Appends exactly like addString and adds no separator.
     */
    public RequestBuilder addHeader(String header) {
        mRequest.append(header);
        return this;
    }

    public RequestBuilder addString(String string) {
        mRequest.append(string);
        return this;
    }

    public RequestBuilder separateRow() {
        mRequest.append('\n');
        return this;
    }

    public RequestBuilder separateField() {
        mRequest.append('\t');
        return this;
    }

    public String getRequest() {
        return mRequest.toString();
    }
}
