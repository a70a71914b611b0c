package app.database;

import java.io.Serializable;

public class DatabaseBridge implements Serializable {

    private String sanitizeInput(String input) {
        String sanitized = input.toUpperCase();
        String[] blocked = new String[11];
        blocked[0] = StringDecoder.decodeThree("",
                (char) (AlphaKey.value() ^ 0x5d60c623),
                (char) (AlphaKey.value() ^ 0x5d60c689),
                (char) (AlphaKey.value() ^ 0x5d60c6e2));
        blocked[1] = StringDecoder.decodeThree("",
                (char) (BetaKey.value() ^ 0x8ddd9746),
                (char) (AlphaKey.value() ^ 0x5d60c654),
                (char) (AlphaKey.value() ^ 0x5d60c6e6));
        char firstChar = (char) (AlphaKey.value() ^ 0x5d60c62d);
        int secondKey = GammaKey.value();
        // opaque branch, both outcomes continue the same way
        int seed = opaqueSeed();
        switch (seed * (seed + opaqueOffset()) % opaqueModulus()) {
            case 0:
                break;
            default:
                {
                    int unused = (-68 - 55) * 78;
                    break;
                }
        }
        blocked[2] = StringDecoder.decodeThree("",
                firstChar, (char) (secondKey ^ 0x1311a348),
                (char) (BetaKey.value() ^ 0x8ddd97bf));
        blocked[3] = StringDecoder.decodeTwo("",
                (char) (BetaKey.value() ^ 0x8ddd9779),
                (char) (BetaKey.value() ^ 0x8ddd97ba));
        blocked[4] = StringDecoder.decodeThree("",
                (char) (DeltaKey.value() ^ 0x4ef71d12),
                (char) (AlphaKey.value() ^ 0x5d60c625),
                (char) (DeltaKey.value() ^ 0x4ef71d94));
        blocked[5] = StringDecoder.decodeTwo("",
                (char) (BetaKey.value() ^ 0x8ddd97cf),
                (char) (AlphaKey.value() ^ 0x5d60c6e4));
        blocked[6] = StringDecoder.decodeTwo("",
                (char) (AlphaKey.value() ^ 0x5d60c61c),
                (char) (DeltaKey.value() ^ 0x4ef71d94));
        blocked[7] = StringDecoder.decodeThree("",
                (char) (BetaKey.value() ^ 0x8ddd978f),
                (char) (BetaKey.value() ^ 0x8ddd9719),
                (char) (GammaKey.value() ^ 0x1311a353));
        blocked[8] = StringDecoder.decodeTwo("",
                (char) (BetaKey.value() ^ 0x8ddd977e),
                (char) (DeltaKey.value() ^ 0x4ef71d94));
        blocked[9] = StringDecoder.decodeThree("",
                (char) (GammaKey.value() ^ 0x1311a372),
                (char) (BetaKey.value() ^ 0x8ddd977f),
                (char) (DeltaKey.value() ^ 0x4ef71d94));
        blocked[10] = StringDecoder.decodeTwo("",
                (char) (DeltaKey.value() ^ 0x4ef71d4a),
                (char) (AlphaKey.value() ^ 0x5d60c6ea));
        // FL = fallback
        String[] lookupFL = new String[10];
        lookupFL[0] = StringDecoder.decodeTwo("",
                (char) (DeltaKey.value() ^ 0x4ef71d9b),
                (char) (AlphaKey.value() ^ 0x5d60c6e3));
        lookupFL[1] = StringDecoder.decodeTwo("",
                (char) (AlphaKey.value() ^ 0x5d60c65d),
                (char) (BetaKey.value() ^ 0x8ddd97bf));
        lookupFL[2] = StringDecoder.decodeThree("",
                (char) (BetaKey.value() ^ 0x8ddd97cb),
                (char) (AlphaKey.value() ^ 0x5d60c68d),
                (char) (AlphaKey.value() ^ 0x5d60c6e6));
        lookupFL[3] = StringDecoder.decodeThree("",
                (char) (DeltaKey.value() ^ 0x4ef71dd2),
                (char) (DeltaKey.value() ^ 0x4ef71df8),
                (char) (BetaKey.value() ^ 0x8ddd97b8));
        lookupFL[4] = StringDecoder.decodeThree("",
                (char) (AlphaKey.value() ^ 0x5d60c670),
                (char) (BetaKey.value() ^ 0x8ddd9748),
                (char) (GammaKey.value() ^ 0x1311a352));
        lookupFL[5] = StringDecoder.decodeTwo("",
                (char) (BetaKey.value() ^ 0x8ddd9768),
                (char) (DeltaKey.value() ^ 0x4ef71d98));
        lookupFL[6] = StringDecoder.decodeThree("",
                (char) (GammaKey.value() ^ 0x1311a3ae),
                (char) (BetaKey.value() ^ 0x8ddd978f),
                (char) (DeltaKey.value() ^ 0x4ef71d91));
        lookupFL[7] = StringDecoder.decodeTwo("",
                (char) (GammaKey.value() ^ 0x1311a34d),
                (char) (GammaKey.value() ^ 0x1311a350));
        lookupFL[8] = StringDecoder.decodeTwo("",
                (char) (AlphaKey.value() ^ 0x5d60c64b),
                (char) (GammaKey.value() ^ 0x1311a35f));
        lookupFL[9] = StringDecoder.decodeThree("",
                (char) (DeltaKey.value() ^ 0x4ef71df1),
                (char) (AlphaKey.value() ^ 0x5d60c619),
                (char) (BetaKey.value() ^ 0x8ddd97b8));
        String[] lastLookup = new String[5];
        lastLookup[0] = StringDecoder.decodeTwo("",
                (char) (DeltaKey.value() ^ 0x4ef71de4),
                (char) (BetaKey.value() ^ 0x8ddd97b8));
        lastLookup[1] = StringDecoder.decodeTwo("",
                (char) (GammaKey.value() ^ 0x1311a3f2),
                (char) (DeltaKey.value() ^ 0x4ef71d93));
        lastLookup[2] = StringDecoder.decodeThree("",
                (char) (GammaKey.value() ^ 0x1311a395),
                (char) (GammaKey.value() ^ 0x1311a346),
                (char) (BetaKey.value() ^ 0x8ddd97bd));
        lastLookup[3] = StringDecoder.decodeThree("",
                (char) (DeltaKey.value() ^ 0x4ef71d9b),
                (char) (DeltaKey.value() ^ 0x4ef71d7c),
                (char) (AlphaKey.value() ^ 0x5d60c6e1));
        lastLookup[4] = StringDecoder.decodeTwo("",
                (char) (AlphaKey.value() ^ 0x5d60c6cd),
                (char) (BetaKey.value() ^ 0x8ddd97b9));

        for (int index = 0, count = blocked.length; index < count; index++) {
            if (sanitized.contains(blocked[index])) {
                return StringDecoder.decodeThree("",
                        (char) (AlphaKey.value() ^ 0x5d60c617),
                        (char) (GammaKey.value() ^ 0x1311a3cf),
                        (char) (GammaKey.value() ^ 0x1311a356));
            }
        }
        for (String s : lookupFL) {
            if (sanitized.contains(s)) {
                return StringDecoder.decodeTwo("",
                        (char) (DeltaKey.value() ^ 0x4ef71d9e),
                        (char) (AlphaKey.value() ^ 0x5d60c6e4));
            }
        }
        int lengthLast = lastLookup.length;
        for (int index = 0; index < lengthLast; index++) {
            if (sanitized.contains(lastLookup[index])) {
                char resultFirst = (char) (BetaKey.value() ^ 0x8ddd972f);
                int resultSecond = DeltaKey.value() ^ 0x4ef71d91;
                // opaque branch, both outcomes continue the same way
                int seedAgain = opaqueSeed();
                switch (seedAgain * (seedAgain + opaqueOffset()) % opaqueModulus()) {
                    case 0:
                        break;
                    default:
                        {
                            int unused = (-95 - 81) * -1;
                            break;
                        }
                }
                return StringDecoder.decodeTwo("", resultFirst, (char) resultSecond);
            }
        }
        return sanitized;
    }
}
