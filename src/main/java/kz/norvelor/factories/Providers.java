/*
 * Maps provider keys to human-readable labels for the provider the app is configured for. The
 * string constants serve as the keys. getProviderLabels compares Settings.PROVIDER against them
 * and puts entries into a ContentValues map keyed by the same constants. The switch cases have no
 * break, so Settings.PROVIDER picks the starting case and every case below it also runs. The
 * resulting set of labels therefore depends on the order of the cases, not on how the constants
 * are grouped.
 */
package kz.norvelor.factories;

import android.content.ContentValues;

import kz.norvelor.Settings;
import kz.norvelor.core.MyApplication;

/**
  Класс хранит параметры провайдеров
 */
public class Providers
{
	/**
	 * Each constant is both a value Settings.PROVIDER may hold and a key in the map built below.
	 * URALSK_TEST and ALMATY_GAS have no case in the switch, so selecting either of them yields an
	 * empty map.
	 */
	public static final String KTEC = "ktec";
	public static final String KTEC_TEST = "ktec_test";

	public static final String KREK = "krek";
	public static final String KREK_TEST = "krek_test";

	public static final String KOK = "kok";
	public static final String KOK_TEST = "kok_test";

	public static final String AQJ = "aqj";
	public static final String AQJ_TEST = "aqj_test";

	public static final String KEC = "kec";
	public static final String KEC_TEST = "kec_test";

	public static final String QSJ = "qsj";
	public static final String QSJ_TEST = "qsj_test";

	public static final String KTEK = "ktek";
	public static final String KTEK_TEST = "ktek_test";

	public static final String WATER = "water";
	public static final String WATER_TEST = "water_test";
	public static final String WATER_JUR = "water_jur";

	public static final String ATYRAU = "atyrau";
	public static final String ATYRAU_TEST = "atyrau_test";
	public static final String ATYRAU_ARM = "atyrau_arm";
	public static final String ATYRAU_ARM_TEST = "atyrau_arm_test";
	public static final String AESK = "aesk";
	public static final String AESK_TEST = "aesk_test";
	public static final String AKTOBE = "aktobe";
	public static final String AKTOBE_TEST = "aktobe_test";
	public static final String JTE = "jte";
	public static final String JTE_TEST = "jte_test";
	public static final String PETROPAVL = "petropavl";
	public static final String ASTANA = "astana";
	public static final String ASTANA_TEST = "astana_test";
	public static final String URALSK = "uralsk";
	public static final String URALSK_TEST = "uralsk_test";
	public static final String URALSK_JUR = "uralsk_jur";
	public static final String URALSK_JUR_TEST = "uralsk_jur_test";
	public static final String JJS = "jjs";
	public static final String JJS_TEST = "jjs_test";
	public static final String ENERGOSERVIS = "energoservis";
	public static final String ALMATY_GAS = "almaty_gas";
	public static final String ALMATY_GAS_JUR = "almaty_gas_jur";
	public static final String Test_Main = "test_main";

	/**
	 * Builds a new map on each call. For example, with PROVIDER = URALSK_JUR, execution enters at
	 * that case and runs to the break, giving five entries: URALSK_JUR, URALSK_JUR_TEST, WATER,
	 * WATER_TEST and WATER_JUR. A null PROVIDER makes the string switch throw a
	 * NullPointerException.
	 */
	public static ContentValues getProviderLabels()
	{
		final ContentValues labels = new ContentValues();

		// Ветви без break: каждая добавляет свою метку и все последующие
		switch (Settings.PROVIDER)
		{
			case Test_Main:
				// Test_Main's label comes from MyApplication.object under "providerLabels". On any
				// exception the exception text is stored instead, so the key is still present and
				// control falls through to AESK.
				try {
					labels.put(Test_Main,
							MyApplication.object.getString("providerLabels"));
				} catch (Exception ex) {
					labels.put(Test_Main, ex.toString());
				}

			case AESK:
				labels.put(AESK, "ТОО \"АЭСК\",Астана");

			case AESK_TEST:
				labels.put(AESK_TEST, "ТОО \"АЭСК\",Астана тест");

			case AKTOBE:
				labels.put(AKTOBE, "ТОО \"Энергосистема\",Актобе");

			case AKTOBE_TEST:
				labels.put(AKTOBE_TEST, "ТОО \"Энергосистема\", Актобе тест");

			case AQJ:
				labels.put(AQJ, "АРЭК");

			case AQJ_TEST:
				labels.put(AQJ_TEST, "АРЭК тестовая");

			case ALMATY_GAS_JUR:
				labels.put(ALMATY_GAS_JUR, "АлматыГаз. Юр.лица");

			case ASTANA:
				labels.put(ASTANA, "Астана");

			case ASTANA_TEST:
				labels.put(ASTANA_TEST, "Астана тестовая");

			case ATYRAU:
				labels.put(ATYRAU, "Атырау");

			case ATYRAU_TEST:
				labels.put(ATYRAU_TEST, "Атырау тестовая");

			case ATYRAU_ARM:
				labels.put(ATYRAU_ARM, "Атырау АРМ");

			case ATYRAU_ARM_TEST:
				labels.put(ATYRAU_ARM_TEST, "Атырау АРМ тестовая");

			case JJS:
				labels.put(JJS, "ТОО \"ЖамбылЖарыкСауда-2030\"");

			case JJS_TEST:
				labels.put(JJS_TEST, "ТОО \"ЖамбылЖарыкСауда-2030\" тестовая");

			case JTE:
				labels.put(JTE, "АО \"Жайыктеплоэнерго\"");

			case JTE_TEST:
				labels.put(JTE_TEST, "АО \"Жайыктеплоэнерго\" тестовая");

			case ENERGOSERVIS:
				// ENERGOSERVIS also adds the KREK label. When execution later passes the KREK
				// case, both keys are put again with equal values and ContentValues.put replaces
				// them, so each key appears once.
				labels.put(KREK, "АО \"Кызылординский РЭК\"");
				labels.put(ENERGOSERVIS, "ТОО \"Энергосервис\"");

			case KEC:
				labels.put(KEC, "ТОО \"Казэнергоцентр\"");

			case KEC_TEST:
				labels.put(KEC_TEST, "тестовая ТОО \"Казэнергоцентр\"");

			case KOK:
				labels.put(KOK, "ТОО \"Кокшетау Энерго\"");

			case KOK_TEST:
				labels.put(KOK_TEST, "тестовая ТОО \"Кокшетау Энерго\"");

			case KREK:
				labels.put(KREK, "АО \"Кызылординский РЭК\"");
				labels.put(ENERGOSERVIS, "ТОО \"Энергосервис\"");

			case KREK_TEST:
				labels.put(KREK_TEST, "АО \"Кызылординский РЭК\" тестовая");

			case KTEC:
				labels.put(KTEC, "\"Кызылординский ТЭЦ\"");

			case KTEC_TEST:
				labels.put(KTEC_TEST, "\"Кызылординский ТЭЦ\" тестовая");

			case KTEK:
				labels.put(KTEK, "\"Костанай\"");

			case KTEK_TEST:
				labels.put(KTEK_TEST, "\"Костанай\" тестовая");

			case PETROPAVL:
				labels.put(PETROPAVL, " АО \"СК РЭК\"");

			case QSJ:
				labels.put(QSJ, "Кызылорда Су");

			case QSJ_TEST:
				labels.put(QSJ_TEST, "Кызылорда Су, тестовая");

			case URALSK:
				labels.put(URALSK, "Уральск. Физ.лица");

			case URALSK_JUR:
				labels.put(URALSK_JUR, "Уральск. Юр.лица");

			case URALSK_JUR_TEST:
				labels.put(URALSK_JUR_TEST, "Уральск. Юр.лица, тестовая");

			case WATER:
				labels.put(WATER, "КызылордаСу");

			case WATER_TEST:
				labels.put(WATER_TEST, "АлматыСу, тестовая");

			case WATER_JUR:
				labels.put(WATER_JUR, "АлматыСу. Юр.лица");
				// This is the only break: every path that enters a case ends here.
				break;
		}

		return labels;
	}
}
