/*
 * Compares dotted numeric version strings part by part, treats missing minor and patch parts as
 * zero, and returns -1, 0 or 1.
 */
package jp.co.welnolio.rhythm_diary.lib

class VersionComparator {
    companion object {
        //version1 < version2 == -1
        //version1 == version2 == 0
        //version1 > version2 == 1
        fun compare(version1: String, version2: String): Int {
            // Every part must parse as an Int, so "1.a" or an empty part throws
            // NumberFormatException. Parts beyond the third are kept but never compared.
            var verNumbers1: MutableList<Int> = version1.split("\\.".toRegex()).map { it.toInt() }.toMutableList()
            when (verNumbers1.size) {
                1 -> {
                    verNumbers1.add(0)
                    verNumbers1.add(0)
                }
                2 ->
                    verNumbers1.add(0)
            }
            var verNumbers2: MutableList<Int> = version2.split("\\.".toRegex()).map { it.toInt() }.toMutableList()
            when (verNumbers2.size) {
                1 -> {
                    verNumbers2.add(0)
                    verNumbers2.add(0)
                }
                2 ->
                    verNumbers2.add(0)
            }

            // Major, then minor, then patch decide the result. For example, "1.10" against "1.9.5"
            // becomes [1,10,0] against [1,9,5] and returns 1 at the minor step.
            if (verNumbers1[0] < verNumbers2[0]) return -1
            if (verNumbers1[0] > verNumbers2[0]) return 1
            if (verNumbers1[1] < verNumbers2[1]) return -1
            if (verNumbers1[1] > verNumbers2[1]) return 1
            if (verNumbers1[2] < verNumbers2[2]) return -1
            if (verNumbers1[2] > verNumbers2[2]) return 1
            return 0
        }
    }
}
