/*
 * Portfolio helper that only forwards its context and IFunction to PortfolioHelper, adding no
 * behaviour of its own.
 */
package com.drateto.mls.portfolio;

import android.content.Context;

import com.drateto.function.util.PortfolioHelper;
import com.drateto.variable.object.IFunction;

public class MyPortfolioHelper extends PortfolioHelper {

    public MyPortfolioHelper(Context context, IFunction function) {
        super(context, function);
    }

}
