package sunny_day.kids_piano_lite;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * One song's notes parsed from a text file into compact codes.
 */
class CSongNotation {

    private byte[] mArrayNotation = null;
    private int mArrayNotationLen = 0;

    /**
     * @param fIn the notation file for one song
     *            <p>
     *            <br>
     *            Note:<br>
     *            200 means end of the song <br>
     *            <p>
     *            <br>
     * 
     *            <br>
     *            first keys: 1--7 <br>
     * 
     *            <br>
     *            extra key: A B C <br>
     * 
     *            <br>
     *            up extra key: e f g <br>
     * 
     */
    public boolean init(InputStream fIn) {
        try {
            byte[] array = null;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int iNotationLen = 0;

            int i = 0;
            while ((i = fIn.read()) != -1) {
                // Characters '1'..'7' become 1..7, 'A'..'C' become 8..10, 'e'..'g' become
                // 105..107; everything else is skipped.
                if (i >= 49 && i <= 55) {
                    baos.write(i - 49 + 1);
                    iNotationLen++;
                } else if (i >= 65 && i <= 67) {
                    baos.write(i - 65 + 8);
                    iNotationLen++;
                } else if (i >= 101 && i <= 103) {
                    baos.write(i - 101 + 105);
                    iNotationLen++;
                } else {
                    continue;

                }

            }
            array = baos.toByteArray();
            mArrayNotation = array;
            mArrayNotationLen = iNotationLen;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * @return if illegal return 0
     */
    public int getNotation(int iIndex) {
        // Index equal to the length is valid and yields the end marker 200, so a reader can step
        // one past the last note.
        if (iIndex < 0 || iIndex > mArrayNotationLen) {
            return 0;// illegal
        } else if (iIndex == mArrayNotationLen) {
            return Piano.END_KEY;// end
        } else {
            return mArrayNotation[iIndex];
        }
    }

    public int getNotationCnt() {
        return mArrayNotationLen;
    }

}
