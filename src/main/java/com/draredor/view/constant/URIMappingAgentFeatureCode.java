/*
 * Maps a request URI of the form /analysis/name, with an optional query, to the short feature code
 * of the matching Analysis constant, and returns 1 for anything else.
 */
package com.draredor.view.constant;

public class URIMappingAgentFeatureCode {
    public enum Analysis {
        SEARCH_CLASS_USAGE((short)0x19,"searchclass"),
        SEARCH_MODIFIED_FILES((short)0x18,"modifyfile"),
        DYNAMIC_STACK_TRACE((short)0x1b,"methodStacktrace");
        private short code;
        private String[] urls;

        /**
         * An entry accepts several URL names through varargs, and any one of them selects its
         * code.
         */
        Analysis(short code,String... urls) {
            this.code = code;
            this.urls = urls;
        }

        public String[] getUrls() {
            return urls;
        }
        public short getCode(){
            return code;
        }
    }

    /**
     * Example: "/analysis/searchclass?x=1" splits into "", "analysis" and "searchclass?x=1", so it
     * has three parts and "searchclass" gives 0x19; "/analysis/a/b" has four parts and gives 1.
     */
    public static short get(String uri){
        String[] types = uri.split("/");
        short code = 1; //unknown
        if(types.length == 3 && types[1].equals("analysis")){
            String[] subTypes = types[2].split("\\?");
            for(Analysis analysis : Analysis.values()){
                String[] urls = analysis.getUrls();
                for(int i = 0; i < urls.length; i++){
                    if(subTypes[0].equals(urls[i])){
                        return analysis.getCode();
                    }
                }
            }
        }
        return code;
    }
}
