/*
 * Builds a MyError from an integer "id" and a "msg" string and ignores all other keys. After
 * handling, every parsed error is tagged as ErrorType.enginError, whatever its contents.
 */
package com.evrovan.map.mobile.poisearch.parser;

import com.evrovan.map.mobile.domain.error.ErrorType;
import com.evrovan.map.mobile.domain.error.MyError;
import com.evrovan.map.mobile.utils.parser.AbstractHandler;

public class ErrorHandler extends AbstractHandler<MyError> {

    @Override
    public MyError onPrepare() {
        return new MyError();
    }

    @Override
    public void handleAttribute(MyError target, String key, Object value) {
        if ("id".equals(key)) {
            // A non-numeric id throws NumberFormatException.
            target.setId(Integer.parseInt(value.toString()));
        } else if ("msg".equals(key)) {
            target.setMsg(value.toString());
        }
    }

    @Override
    public void onHandleComplete(MyError target) {
        target.setType(ErrorType.enginError);
    }
}
