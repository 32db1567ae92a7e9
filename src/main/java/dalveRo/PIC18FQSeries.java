/*
 * Maps PIC18 Q-series part names to numeric device identifiers and publishes them as a read-only
 * map. A private HashMap is filled once when the class is initialized, and the public field wraps
 * that same map in an unmodifiable view. Callers look up an identifier by the exact,
 * case-sensitive part name and get null for any name not listed.
 */
package dalveRo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PIC18FQSeries {

    /**
     * The double-brace form builds an anonymous HashMap subclass whose puts run once at class
     * initialization; a repeated key would silently replace the earlier value rather than fail.
     */
    private static final Map<String, Integer> deviceIdentifiersTemp 
            = new HashMap<String, Integer>(){{
                // PIC18 Q10
                put("PIC18F24Q10",  0x71C0);
                put("PIC18F25Q10",  0x71A0);
                put("PIC18F26Q10",  0x7180);
                put("PIC18F27Q10",  0x7100);
                put("PIC18F45Q10",  0x7140);
                put("PIC18F46Q10",  0x7120);
                put("PIC18F47Q10",  0x70E0);
                // PIC18 Q40
                put("PIC18F04Q40",  0x7640);
                put("PIC18F05Q40",  0x7600);
                put("PIC18F06Q40",  0x75C0);
                put("PIC18F14Q40",  0x7620); 
                put("PIC18F15Q40",  0x75E0); 
                put("PIC18F16Q40",  0x75A0);
                // PIC18 Q41
                put("PIC18F04Q41",  0x7540);
                put("PIC18F05Q41",  0x7500); 
                put("PIC18F06Q41",  0x7580); 
                put("PIC18F14Q41",  0x7520);
                put("PIC18F15Q41",  0x74E0);
                put("PIC18F16Q41",  0x7560);
                // PIC18 Q43
                put("PIC18F25Q43",  0x73C0);
                put("PIC18F26Q43",  0x7420);
                put("PIC18F27Q43",  0x7480);
                put("PIC18F45Q43",  0x73E0); 
                put("PIC18F46Q43",  0x7440); 
                put("PIC18F47Q43",  0x74A0);
                put("PIC18F55Q43",  0x7400);
                put("PIC18F56Q43",  0x7460);
                put("PIC18F57Q43",  0x74C0);
                // PIC18 Q83
                put("PIC18F26Q83",  0xA306);
                put("PIC18F27Q83",  0x9909);
                put("PIC18F46Q83",  0xA307);
                put("PIC18F47Q83",  0x990A);
                put("PIC18F56Q83",  0xA308);
                put("PIC18F57Q83",  0x990B);
                // PIC18 Q84
                put("PIC18F26Q84",  0xA300);
                put("PIC18F27Q84",  0x9903);
                put("PIC18F46Q84",  0xA301);
                put("PIC18F47Q84",  0x9904);
                put("PIC18F56Q84",  0xA302);
                put("PIC18F57Q84",  0x9905);
    }};
    
    /**
     * Reads pass through to deviceIdentifiersTemp, so get("PIC18F47Q10") yields 0x70E0, while put
     * or remove through this view throws UnsupportedOperationException.
     */
    public static Map<String, Integer> deviceIdentifiers
            = Collections.unmodifiableMap(PIC18FQSeries.deviceIdentifiersTemp);
}
