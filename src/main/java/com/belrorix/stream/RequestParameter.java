package com.belrorix.stream;

/**
 * One name and value pair of a query string or a form.
 */
public class RequestParameter {

    protected String mParam;
    protected String mValue;

    /**
     * Neither name nor value is encoded here.
     */
    public RequestParameter(String pParam, String pValue) {
        mParam = pParam;
        mValue = pValue;
    }

    public String getParam() {
        return mParam;
    }

    public String getValue() {
        return mValue;
    }
}
