package com.drateto.function.classical.td;

import com.drateto.function.classical.td.formula.AD;
import com.drateto.function.classical.td.formula.ADV;
import com.drateto.function.classical.td.formula.AFTER_HOURS_1;
import com.drateto.function.classical.td.formula.AR;
import com.drateto.function.classical.td.formula.BBI;
import com.drateto.function.classical.td.formula.BIAS;
import com.drateto.function.classical.td.formula.BR;
import com.drateto.function.classical.td.formula.BargainingChip1;
import com.drateto.function.classical.td.formula.BargainingChip2;
import com.drateto.function.classical.td.formula.IFormula;
import com.drateto.function.classical.td.formula.VAO;
import com.drateto.function.classical.td.formula.VOL;
import com.drateto.function.classical.td.formula.VR;
import com.drateto.function.classical.td.formula.WC;
import com.drateto.function.classical.td.formula.WMSR;

/**
 * Makes a new technical formula by its name (the formula's getName(), case ignored); null for an
 * unknown name.
 */
public class FormulaFactory {

    public static IFormula getInstance(String name) {
        IFormula[] formulas = new IFormula[]{new AD(), new ADV(), new AFTER_HOURS_1(), new AR(), new BBI(), new BIAS(),
                new BR(), new BargainingChip1(), new BargainingChip2(), new VAO(), new VOL(), new VR(), new WC(), new WMSR()};
        for (IFormula formula : formulas) {
            if (formula.getName().equalsIgnoreCase(name)) {
                return formula;
            }
        }
        return null;
    }
}
