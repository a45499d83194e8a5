/*
 * Three enums list the metric ids offered for live views at domain, instance and business level.
 * Each constant is tagged with the platforms that report it and carries the numeric id that
 * MxDef.names gives for its name. get turns one level into name/id rows filtered by
 * Perspective.currentPlatform, a static value read at each call, so results follow whatever
 * platform is current. isInclude only checks whether an id belongs to a level, without that
 * platform filter.
 */
package com.draredor.view.constant;

import com.draredor.view.core.Perspective;

import java.util.ArrayList;
import java.util.List;

import jennifer.def.MxDef;

import static com.draredor.view.core.Perspective.Platform.*;

public class RealtimeMetrics {
    /**
     * Domain-level metrics; each constant's varargs list names the platforms on which it is
     * offered.
     */
    public enum Domain {
        service_rate(java, php, net),
        service_time(java, php, net),
        active_user(java, php, net),
        active_service(java, php, net),
        concurrent_user(java, php, net),
        visit_hour(java, php, net),
        visit_day(java, php, net);

        private Perspective.Platform[] platforms;

        private Domain(Perspective.Platform... platforms){
            this.platforms = platforms;
        }

        /**
         * Resolved once per constant while the enum initialises: the constant's own name, such as
         * "service_rate", is looked up in MxDef.names and the key is narrowed to short. The id
         * therefore depends on MxDef, not on declaration order.
         */
        private short value = (short)MxDef.names.getKey(this.name());

        public short getValue() {
            return value;
        }

        /**
         * Linear scan by identity, which is enough for enum values; a null platform gives false
         * because no listed entry is null.
         */
        public boolean isInclude(Perspective.Platform platform){
            for(Perspective.Platform support : platforms){
                if(support == platform){
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Instance-level metrics; a name also used in Domain, such as active_user, resolves to the
     * same id because the id comes from the name alone.
     */
    public enum Instance {
        gc_time(java, net),
        gc_count(java, net),
        gc_time_usage(java, net),
        file_count(java, php, net),
        finalize_pending(java, php, net),
        heap_committed(java, net),
        heap_used(java, net),
        heap_usage(java, net),
        nonheap_used(java, net),
        sys_cpu(java, php, net),
        sys_mem(java, php, net),
        sys_mem_rate(java, php, net),
        proc_cpu(java, php, net),
        proc_mem(java, php, net),
        agent_service_rate(java, php, net),
        agent_service_time(java, php, net),
        user_req_interval(java, php, net),
        active_user(java, php, net),
        active_service(java, php, net),
        concurrent_user(java, php, net),
        average_db_pool_active_count(java, php, net),
        average_db_pool_idle_count(java, net),
        /**
         * The only constant here limited to java, so on php or net get("instance") leaves it out.
         */
        average_db_pool_configured_count(java),
        max_db_pool_active_count(java, php, net);

        private Perspective.Platform[] platforms;

        private Instance(Perspective.Platform... platforms){
            this.platforms = platforms;
        }

        private short value = (short)MxDef.names.getKey(this.name());

        public short getValue() {
            return value;
        }

        public boolean isInclude(Perspective.Platform platform){
            for(Perspective.Platform support : platforms){
                if(support == platform){
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Business-level metrics, both offered on every platform.
     */
    public enum Business {
        biz_service_detail_rate(java, php, net),
        biz_service_detail_time(java, php, net);

        private Perspective.Platform[] platforms;

        private Business(Perspective.Platform... platforms){
            this.platforms = platforms;
        }

        private short value = (short)MxDef.names.getKey(this.name());

        public short getValue() {
            return value;
        }

        public boolean isInclude(Perspective.Platform platform){
            for(Perspective.Platform support : platforms){
                if(support == platform){
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Returns rows of {name, id as decimal string} in declaration order for constants supported on
     * the current platform. An unrecognised type gives an empty list, and a null type throws
     * NullPointerException from equals. Example: with currentPlatform php, "instance" skips the gc
     * and heap rows, nonheap_used, average_db_pool_idle_count and
     * average_db_pool_configured_count.
     */
    public static List<String[]> get(String type){
        List<String[]> list = new ArrayList<>();
        if(type.equals("domain")){
            for(Domain domain : Domain.values()){
                if(domain.isInclude(Perspective.currentPlatform)){
                    list.add(new String[]{domain.name(), String.valueOf(domain.getValue())});
                }
            }
        }else if(type.equals("instance")){
            for(Instance instance : Instance.values()){
                if(instance.isInclude(Perspective.currentPlatform)){
                    list.add(new String[]{instance.name(), String.valueOf(instance.getValue())});
                }
            }
        }else if(type.equals("business")){
            for(Business business : Business.values()){
                if(business.isInclude(Perspective.currentPlatform)){
                    list.add(new String[]{business.name(), String.valueOf(business.getValue())});
                }
            }
        }
        return list;
    }

    /**
     * Matches mxid against every constant of the chosen level regardless of platform, so on php it
     * returns true for the id of heap_used even though get("instance") omits that row; unknown
     * types return false.
     */
    public static boolean isInclude(String type, short mxid){
        boolean isInclude = false;
        if(type.equals("domain")){
            for(Domain domain : Domain.values()){
                if(domain.getValue() == mxid){
                    isInclude = true;
                    break;
                }
            }
        }else if(type.equals("instance")){
            for(Instance instance : Instance.values()){
                if(instance.getValue() == mxid){
                    isInclude = true;
                    break;
                }
            }
        }else if(type.equals("business")){
            for(Business business : Business.values()){
                if(business.getValue() == mxid){
                    isInclude = true;
                    break;
                }
            }
        }
        return isInclude;
    }
}
