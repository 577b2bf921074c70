/*
 * Builds, once at class load, a registry that maps provider keys to XFactory instances and hands
 * them out by key through GetFactory. The static block switches on Settings.PROVIDER, and no case
 * before the last one ends in break, so control falls through: the matching key and every key
 * listed below it are each registered with a newly created factory. For example, PROVIDER
 * "water_test" registers "water_test" and "water", while "test_main" registers every entry. A
 * PROVIDER that matches no case registers nothing.
 */
package kz.norvelor.factories;

import java.util.Dictionary;
import java.util.Hashtable;

import kz.norvelor.Settings;

public class XFactories{

    /**
     * Hashtable backs the map, so keys and values cannot be null and lookups are synchronized. It
     * is filled only in the static initializer and only read afterwards.
     */
    private  static final Dictionary<String, XFactory> Factories = new Hashtable<>();

    static {
        // A null Settings.PROVIDER makes this String switch throw NullPointerException, which
        // fails class initialization. Case order matters: entries are registered from the matching
        // case down to "water", so moving a case changes which factories exist for a given
        // provider.
        switch (Settings.PROVIDER){
            case "test_main":
                Factories.put("test_main", new TestMainFactory());
            case "aesk_test":
                Factories.put("aesk_test", new AESKTestXFactory());
            case "aesk":
                Factories.put("aesk", new AESKXFactory());
            case "aktobe_test":
                Factories.put("aktobe_test", new AktobeTestXFactory());
            case "aktobe":
                Factories.put("aktobe", new AktobeXFactory());
            case "almaty_gas_jur":
                Factories.put("almaty_gas_jur", new AlmatyGasJurXFactory());
            case "almaty_gas":
                Factories.put("almaty_gas", new AlmatyGasXFactory());
            case "aqj_test":
                Factories.put("aqj_test", new AQJTestXFactory());
            case "aqj":
                Factories.put("aqj", new AQJXFactory());
            case "astana_test":
                Factories.put("astana_test", new AstanaTestXFactory());
            case "astana":
                Factories.put("astana", new AstanaXFactory());
            case "atyrau_arm_test":
                Factories.put("atyrau_arm_test", new AtyrauARMTestXFactory());
            case "atyrau_arm":
                Factories.put("atyrau_arm", new AtyrauARMXFactory());
            case "atyrau_test":
                Factories.put("atyrau_test", new AtyrauTestXFactory());
            case "atyrau":
                Factories.put("atyrau", new AtyrauXFactory());
            case "energoservis":
                Factories.put("energoservis", new EnergoservisXFactory());
            case "jjs_test":
                Factories.put("jjs_test", new JJSTestXFactory());
            case "jjs":
                Factories.put("jjs", new JJSXFactory());
            case "jte_test":
                Factories.put("jte_test", new JTETestXFactory());
            case "jte":
                Factories.put("jte", new JTEXFactory());
            case "kec_test":
                Factories.put("kec_test", new KECTestXFactory());
            case "kec":
                Factories.put("kec", new KECXFactory());
            case "kok_test":
                Factories.put("kok_test", new KOKTestXFactory());
            case "kok":
                Factories.put("kok", new KOKXFactory());
            case "krek_test":
                Factories.put("krek_test", new KREKTestXFactory());
            case "krek":
                Factories.put("krek", new KREKXFactory());
            case "ktec_test":
                Factories.put("ktec_test", new KTECTestXFactory());
            case "ktec":
                Factories.put("ktec", new KTECXFactory());
            case "ktek_test":
                Factories.put("ktek_test", new KTEKTestXFactory());
            case "ktek":
                Factories.put("ktek", new KTEKXFactory());
            case "petropavl":
                Factories.put("petropavl", new PetropavlXFactory());
            case "qsj_test":
                Factories.put("qsj_test", new QSJTestXFactory());
            case "qsj":
                Factories.put("qsj", new QSJXFactory());
            case "uralsk_jur_test":
                Factories.put("uralsk_jur_test", new UralskJurTestXFactory());
            case "uralsk_jur":
                Factories.put("uralsk_jur", new UralskJurXFactory());
            case "uralsk_test":
                Factories.put("uralsk_test", new UralskTestXFactory());
            case "uralsk":
                Factories.put("uralsk", new UralskXFactory());
            case "water_jur":
                Factories.put("water_jur", new WaterJurXFactory());
            case "water_test":
                Factories.put("water_test", new WaterTestXFactory());
            case "water":
                Factories.put("water", new WaterXFactory());
                // The only break, ending the fall-through chain after the last entry.
                break;
        }
    }

    /**
     * Returns null for any key the static block did not register, including keys listed above the
     * configured provider's case. A null key throws NullPointerException from Hashtable.
     */
    public static XFactory GetFactory(String factoryKey){
        return Factories.get(factoryKey);
    }
}
