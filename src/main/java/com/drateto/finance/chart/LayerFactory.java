package com.drateto.finance.chart;

import com.drateto.finance.chart.after.BearishDeal;
import com.drateto.finance.chart.after.BearishIO;
import com.drateto.finance.chart.after.BearishRate;
import com.drateto.finance.chart.after.BearishRemain;
import com.drateto.finance.chart.after.BullishDeal;
import com.drateto.finance.chart.after.BullishIO;
import com.drateto.finance.chart.after.BullishRate;
import com.drateto.finance.chart.after.BullishRemain;
import com.drateto.finance.chart.after.DayTradingAmount;
import com.drateto.finance.chart.after.DayTradingRate;
import com.drateto.finance.chart.after.DealersDeal;
import com.drateto.finance.chart.after.DealersIO;
import com.drateto.finance.chart.after.ForeignDeal;
import com.drateto.finance.chart.after.ForeignIO;
import com.drateto.finance.chart.after.FuturesAmount;
import com.drateto.finance.chart.after.FuturesOpen;
import com.drateto.finance.chart.after.InvestmentDeal;
import com.drateto.finance.chart.after.InvestmentIO;
import com.drateto.finance.chart.after.LegalDeal;
import com.drateto.finance.chart.after.LegalFutures;
import com.drateto.finance.chart.after.LegalIO;
import com.drateto.finance.chart.after.MonthlyIncome;
import com.drateto.finance.chart.after.MonthlyIncrease;
import com.drateto.finance.chart.after.OptionAmount;
import com.drateto.finance.chart.after.OptionOpen;
import com.drateto.finance.chart.after.TotalOpen;
import com.drateto.finance.chart.after.TotalRate;
import com.drateto.finance.chart.after.YearlyIncrease;
import com.drateto.finance.chart.formula.AD;
import com.drateto.finance.chart.formula.AR;
import com.drateto.finance.chart.formula.BBI;
import com.drateto.finance.chart.formula.BBand;
import com.drateto.finance.chart.formula.BIAS;
import com.drateto.finance.chart.formula.BR;
import com.drateto.finance.chart.formula.CCI;
import com.drateto.finance.chart.formula.CDP;
import com.drateto.finance.chart.formula.Candlestick;
import com.drateto.finance.chart.formula.CloseLine;
import com.drateto.finance.chart.formula.DMI;
import com.drateto.finance.chart.formula.EOM;
import com.drateto.finance.chart.formula.KD;
import com.drateto.finance.chart.formula.KDJ;
import com.drateto.finance.chart.formula.MACD;
import com.drateto.finance.chart.formula.MTM;
import com.drateto.finance.chart.formula.NVI;
import com.drateto.finance.chart.formula.OBV;
import com.drateto.finance.chart.formula.OHLC;
import com.drateto.finance.chart.formula.PSY;
import com.drateto.finance.chart.formula.PVI;
import com.drateto.finance.chart.formula.Param;
import com.drateto.finance.chart.formula.ROC;
import com.drateto.finance.chart.formula.RSI;
import com.drateto.finance.chart.formula.SAR;
import com.drateto.finance.chart.formula.SMA;
import com.drateto.finance.chart.formula.TechFormula;
import com.drateto.finance.chart.formula.VAO;
import com.drateto.finance.chart.formula.VR;
import com.drateto.finance.chart.formula.Volume;
import com.drateto.finance.chart.formula.WC;
import com.drateto.finance.chart.formula.WMSR;

/**
 * Builds the chart layer (and its parameter set) of a layer id, the ids the chart setup lists.
 */
public class LayerFactory {

	/**
	 * A new layer for layerId, or null for an unknown id.
	 */
	public static TechFormula newChart(int layerId) {
		switch (layerId) {
		case Candlestick.LayerId:
			return new Candlestick();
		case OHLC.LayerId:
			return new OHLC();
		case CloseLine.LayerId:
			return new CloseLine();
		case SMA.LayerId:
			return new SMA();
		case BBand.LayerId:
			return new BBand();
		case CDP.LayerId:
			return new CDP();
		case SAR.LayerId:
			return new SAR();
		case Volume.LayerId:
			return new Volume();
		case KD.LayerId:
			return new KD();
		case MACD.LayerId:
			return new MACD();
		case RSI.LayerId:
			return new RSI();
		case DMI.LayerId:
			return new DMI();
		case BIAS.LayerId:
			return new BIAS();
		case PSY.LayerId:
			return new PSY();
		case WMSR.LayerId:
			return new WMSR();
		case OBV.LayerId:
			return new OBV();
		case MTM.LayerId:
			return new MTM();
		case BBI.LayerId:
			return new BBI();
		case AR.LayerId:
			return new AR();
		case BR.LayerId:
			return new BR();
		case VR.LayerId:
			return new VR();
		case KDJ.LayerId:
			return new KDJ();
		case CCI.LayerId:
			return new CCI();
		case ROC.LayerId:
			return new ROC();
		case WC.LayerId:
			return new WC();
		case AD.LayerId:
			return new AD();
		case EOM.LayerId:
			return new EOM();
		case NVI.LayerId:
			return new NVI();
		case PVI.LayerId:
			return new PVI();
		case VAO.LayerId:
			return new VAO();
		case ForeignIO.LayerId:
			return new ForeignIO();
		case InvestmentIO.LayerId:
			return new InvestmentIO();
		case DealersIO.LayerId:
			return new DealersIO();
		case LegalIO.LayerId:
			return new LegalIO();
		case ForeignDeal.LayerId:
			return new ForeignDeal();
		case InvestmentDeal.LayerId:
			return new InvestmentDeal();
		case DealersDeal.LayerId:
			return new DealersDeal();
		case LegalDeal.LayerId:
			return new LegalDeal();
		case BullishIO.LayerId:
			return new BullishIO();
		case BearishIO.LayerId:
			return new BearishIO();
		case BullishRemain.LayerId:
			return new BullishRemain();
		case BearishRemain.LayerId:
			return new BearishRemain();
		case BullishDeal.LayerId:
			return new BullishDeal();
		case BearishDeal.LayerId:
			return new BearishDeal();
		case TotalRate.LayerId:
			return new TotalRate();
		case BullishRate.LayerId:
			return new BullishRate();
		case BearishRate.LayerId:
			return new BearishRate();
		case DayTradingAmount.LayerId:
			return new DayTradingAmount();
		case DayTradingRate.LayerId:
			return new DayTradingRate();
		case LegalFutures.LayerId:
			return new LegalFutures();
		case TotalOpen.LayerId:
			return new TotalOpen();
		case FuturesOpen.LayerId:
			return new FuturesOpen();
		case FuturesAmount.LayerId:
			return new FuturesAmount();
		case OptionOpen.LayerId:
			return new OptionOpen();
		case OptionAmount.LayerId:
			return new OptionAmount();
		case MonthlyIncome.LayerId:
			return new MonthlyIncome();
		case MonthlyIncrease.LayerId:
			return new MonthlyIncrease();
		case YearlyIncrease.LayerId:
			return new YearlyIncrease();
		default:
			return null;
		}
	}

	/**
	 * A new parameter set with the defaults of the layer, or null when the layer has none.
	 */
	public static Param newParam(int layerId) {
		TechFormula chart = newChart(layerId);
		return chart == null ? null : chart.newParam();
	}
}
