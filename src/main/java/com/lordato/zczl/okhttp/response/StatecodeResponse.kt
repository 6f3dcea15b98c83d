/*
 * Holds a response in which each of twenty-six letter-named properties may carry a list of code
 * and name pairs, and flattens them into one list of rows for a RecyclerView. getList walks A
 * through Z in that fixed order. For every non-null list it appends the letter to mListFrist and
 * two rows to mListConnect: a header row of type 1 named after the letter, then one row holding
 * the whole list. Both lists live on the instance and stay empty until getList fills them.
 */
package com.lordato.zczl.okhttp.response

import java.io.Serializable

class StatecodeResponse : Serializable{

    //    statecode
    var A: List<StatecodeResponse.Data>?= null
    var B: List<StatecodeResponse.Data>?= null
    var C: List<StatecodeResponse.Data>?= null
    var D: List<StatecodeResponse.Data>?= null
    var E: List<StatecodeResponse.Data>?= null
    var F: List<StatecodeResponse.Data>?= null
    var G: List<StatecodeResponse.Data>?= null
    var H: List<StatecodeResponse.Data>?= null
    var I: List<StatecodeResponse.Data>?= null
    var J: List<StatecodeResponse.Data>?= null
    var K: List<StatecodeResponse.Data>?= null
    var L: List<StatecodeResponse.Data>?= null
    var M: List<StatecodeResponse.Data>?= null
    var N: List<StatecodeResponse.Data>?= null
    var O: List<StatecodeResponse.Data>?= null
    var P: List<StatecodeResponse.Data>?= null
    var Q: List<StatecodeResponse.Data>?= null
    var R: List<StatecodeResponse.Data>?= null
    var S: List<StatecodeResponse.Data>?= null
    var T: List<StatecodeResponse.Data>?= null
    var U: List<StatecodeResponse.Data>?= null
    var V: List<StatecodeResponse.Data>?= null
    var W: List<StatecodeResponse.Data>?= null
    var X: List<StatecodeResponse.Data>?= null
    var Y: List<StatecodeResponse.Data>?= null
    var Z: List<StatecodeResponse.Data>?= null

    /**
     * One code and name pair. As in any data class, equals and hashCode compare both values.
     */
    data class Data (val code:String, val name:String)

    //返回Recycleview数据集合
    var mListFrist: ArrayList<String> = ArrayList() //存放首字母的arraylist
    /**
     * The rows returned by getList: for each non-null property, a header BeanData followed by a
     * data BeanData, always in pairs.
     */
    var mListConnect: ArrayList<BeanData> = ArrayList() //首字母与联系人列表的联合列表


    /**
     * Builds and returns mListConnect itself, not a new list, so later changes to the returned
     * list show in the field. Example: with only A and C set, mListFrist becomes [A, C] and the
     * result has four rows: header A, A's list, header C, C's list. Neither list is cleared first,
     * so a second call appends the same rows again.
     */
    fun getList(): List<BeanData> {
        if (A!=null){
            // The !! follows the null check, so it throws only if another thread sets A to null
            // between the two reads.
            val listA: List<Data> = A!!
            mListFrist.add("A")

            // Header row: type 1 marks a letter heading, name carries the letter, and X stays
            // null.
            var mBeanFirst = BeanData()
            mBeanFirst.type = 1
            mBeanFirst.name = "A"
            mListConnect.add(mBeanFirst)

            // Data row: type keeps its default 0 and name stays empty. X holds the letter's entire
            // list, so one row stands for all entries under that letter rather than one row per
            // entry.
            val mBeanData = BeanData()
            mBeanData.X = listA
            mListConnect.add(mBeanData)
        }

        /**
         * Each later block repeats the A block with its own letter, and the order of the blocks
         * alone fixes the A-to-Z order of the result.
         */
        if (B!=null){
            val listB: List<Data> = B!!
            mListFrist.add("B")

            var mBeanFirst = BeanData()
            mBeanFirst.type = 1
            mBeanFirst.name = "B"
            mListConnect.add(mBeanFirst)

            val mBeanData = BeanData()
            mBeanData.X = listB
            mListConnect.add(mBeanData)
        }

        if (C!=null){
            val listC: List<Data> = C!!
            mListFrist.add("C")

            var mBeanFirst = BeanData()
            mBeanFirst.type = 1
            mBeanFirst.name = "C"
            mListConnect.add(mBeanFirst)

            val mBeanData = BeanData()
            mBeanData.X = listC
            mListConnect.add(mBeanData)
        }

        if (D!=null){
            val listD: List<Data> = D!!
            mListFrist.add("D")

            var mBeanFirst = BeanData()
            mBeanFirst.type = 1
            mBeanFirst.name = "D"
            mListConnect.add(mBeanFirst)

            val mBeanData = BeanData()
            mBeanData.X = listD
            mListConnect.add(mBeanData)
        }

        if (E!=null){
            val listE: List<Data> = E!!
            mListFrist.add("E")

            var mBeanFirst = BeanData()
            mBeanFirst.type = 1
            mBeanFirst.name = "E"
            mListConnect.add(mBeanFirst)

            val mBeanData = BeanData()
            mBeanData.X = listE
            mListConnect.add(mBeanData)
        }

        if (F!=null){
            val listF: List<Data> = F!!
            mListFrist.add("F")

            var mBeanFirst = BeanData()
            mBeanFirst.type = 1
            mBeanFirst.name = "F"
            mListConnect.add(mBeanFirst)

            val mBeanData = BeanData()
            mBeanData.X = listF
            mListConnect.add(mBeanData)
        }

        if (G!=null){
            val listG: List<Data> = G!!
            mListFrist.add("G")

            var mBeanFirst = BeanData()
            mBeanFirst.type = 1
            mBeanFirst.name = "G"
            mListConnect.add(mBeanFirst)

            val mBeanData = BeanData()
            mBeanData.X = listG
            mListConnect.add(mBeanData)
        }

        if (H!=null){
            val listH: List<Data> = H!!
            mListFrist.add("H")

            var mBeanFirst = BeanData()
            mBeanFirst.type = 1
            mBeanFirst.name = "H"
            mListConnect.add(mBeanFirst)

            val mBeanData = BeanData()
            mBeanData.X = listH
            mListConnect.add(mBeanData)
        }

        if (I!=null){
            val listI: List<Data> = I!!
            mListFrist.add("I")

            var mBeanFirst = BeanData()
            mBeanFirst.type = 1
            mBeanFirst.name = "I"
            mListConnect.add(mBeanFirst)

            val mBeanData = BeanData()
            mBeanData.X = listI
            mListConnect.add(mBeanData)
        }

        if (J!=null){
            val listJ: List<Data> = J!!
            mListFrist.add("J")

            var mBeanFirst = BeanData()
            mBeanFirst.type = 1
            mBeanFirst.name = "J"
            mListConnect.add(mBeanFirst)

            val mBeanData = BeanData()
            mBeanData.X = listJ
            mListConnect.add(mBeanData)
        }

        if (K!=null){
            val listK: List<Data> = K!!
            mListFrist.add("K")

            var mBeanFirst = BeanData()
            mBeanFirst.type = 1
            mBeanFirst.name = "K"
            mListConnect.add(mBeanFirst)

            val mBeanData = BeanData()
            mBeanData.X = listK
            mListConnect.add(mBeanData)
        }

        if (L!=null){
            val listL: List<Data> = L!!
            mListFrist.add("L")

            var mBeanFirst = BeanData()
            mBeanFirst.type = 1
            mBeanFirst.name = "L"
            mListConnect.add(mBeanFirst)

            val mBeanData = BeanData()
            mBeanData.X = listL
            mListConnect.add(mBeanData)
        }

        if (M!=null){
            val listM: List<Data> = M!!
            mListFrist.add("M")

            var mBeanFirst = BeanData()
            mBeanFirst.type = 1
            mBeanFirst.name = "M"
            mListConnect.add(mBeanFirst)

            val mBeanData = BeanData()
            mBeanData.X = listM
            mListConnect.add(mBeanData)
        }

        if (N!=null){
            val listN: List<Data> = N!!
            mListFrist.add("N")

            var mBeanFirst = BeanData()
            mBeanFirst.type = 1
            mBeanFirst.name = "N"
            mListConnect.add(mBeanFirst)

            val mBeanData = BeanData()
            mBeanData.X = listN
            mListConnect.add(mBeanData)
        }

        if (O!=null){
            val listO: List<Data> = O!!
            mListFrist.add("O")

            var mBeanFirst = BeanData()
            mBeanFirst.type = 1
            mBeanFirst.name = "O"
            mListConnect.add(mBeanFirst)

            val mBeanData = BeanData()
            mBeanData.X = listO
            mListConnect.add(mBeanData)
        }

        if (P!=null){
            val listP: List<Data> = P!!
            mListFrist.add("P")

            var mBeanFirst = BeanData()
            mBeanFirst.type = 1
            mBeanFirst.name = "P"
            mListConnect.add(mBeanFirst)

            val mBeanData = BeanData()
            mBeanData.X = listP
            mListConnect.add(mBeanData)
        }

        if (Q!=null){
            val listQ: List<Data> = Q!!
            mListFrist.add("Q")

            var mBeanFirst = BeanData()
            mBeanFirst.type = 1
            mBeanFirst.name = "Q"
            mListConnect.add(mBeanFirst)

            val mBeanData = BeanData()
            mBeanData.X = listQ
            mListConnect.add(mBeanData)
        }

        if (R!=null){
            val listR: List<Data> = R!!
            mListFrist.add("R")

            var mBeanFirst = BeanData()
            mBeanFirst.type = 1
            mBeanFirst.name = "R"
            mListConnect.add(mBeanFirst)

            val mBeanData = BeanData()
            mBeanData.X = listR
            mListConnect.add(mBeanData)
        }

        if (S!=null){
            val listS: List<Data> = S!!
            mListFrist.add("S")

            var mBeanFirst = BeanData()
            mBeanFirst.type = 1
            mBeanFirst.name = "S"
            mListConnect.add(mBeanFirst)

            val mBeanData = BeanData()
            mBeanData.X = listS
            mListConnect.add(mBeanData)
        }

        if (T!=null){
            val listT: List<Data> = T!!
            mListFrist.add("T")

            var mBeanFirst = BeanData()
            mBeanFirst.type = 1
            mBeanFirst.name = "T"
            mListConnect.add(mBeanFirst)

            val mBeanData = BeanData()
            mBeanData.X = listT
            mListConnect.add(mBeanData)
        }

        if (U!=null){
            val listU: List<Data> = U!!
            mListFrist.add("U")

            var mBeanFirst = BeanData()
            mBeanFirst.type = 1
            mBeanFirst.name = "U"
            mListConnect.add(mBeanFirst)

            val mBeanData = BeanData()
            mBeanData.X = listU
            mListConnect.add(mBeanData)
        }

        if (V!=null){
            val listV: List<Data> = V!!
            mListFrist.add("V")

            var mBeanFirst = BeanData()
            mBeanFirst.type = 1
            mBeanFirst.name = "V"
            mListConnect.add(mBeanFirst)

            val mBeanData = BeanData()
            mBeanData.X = listV
            mListConnect.add(mBeanData)
        }

        if (W!=null){
            val listW: List<Data> = W!!
            mListFrist.add("W")

            var mBeanFirst = BeanData()
            mBeanFirst.type = 1
            mBeanFirst.name = "W"
            mListConnect.add(mBeanFirst)

            val mBeanData = BeanData()
            mBeanData.X = listW
            mListConnect.add(mBeanData)
        }

        if (X!=null){
            val listX: List<Data> = X!!
            mListFrist.add("X")

            var mBeanFirst = BeanData()
            mBeanFirst.type = 1
            mBeanFirst.name = "X"
            mListConnect.add(mBeanFirst)

            val mBeanData = BeanData()
            // Here X is the BeanData property of mBeanData, while the bare X checked above is this
            // class's own letter property.
            mBeanData.X = listX
            mListConnect.add(mBeanData)
        }

        if (Y!=null){
            val listY: List<Data> = Y!!
            mListFrist.add("Y")

            var mBeanFirst = BeanData()
            mBeanFirst.type = 1
            mBeanFirst.name = "Y"
            mListConnect.add(mBeanFirst)

            val mBeanData = BeanData()
            mBeanData.X = listY
            mListConnect.add(mBeanData)
        }

        if (Z!=null){
            val listZ: List<Data> = Z!!
            mListFrist.add("Z")

            var mBeanFirst = BeanData()
            mBeanFirst.type = 1
            mBeanFirst.name = "Z"
            mListConnect.add(mBeanFirst)

            val mBeanData = BeanData()
            mBeanData.X = listZ
            mListConnect.add(mBeanData)
        }

        return mListConnect
    }

    //    recycleview的数据集合
    class BeanData : Serializable{
        /**
         * Holds the whole list of entries for one letter on data rows, and is null on header rows.
         */
        var X: List<StatecodeResponse.Data>?=null
        //        首字母：1，联系人：0
        var type = 0
        /**
         * Holds the letter on header rows, while data rows keep the empty default.
         */
        var name: String = ""
    }
}
