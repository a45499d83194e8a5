/*
 * Lists the metric ids offered for standard views at domain, domain-group, instance and business
 * level, and every enum implements Target so shared helpers can treat them alike. getTargetArray
 * maps a level string to one enum's constants, and get and isInclude walk that array, keeping only
 * constants supported by the static Perspective.currentPlatform. get can further narrow rows to
 * metrics whose merger, looked up by id in MetricValueMergerFactory, is one of those passed in.
 * isDomainInclude is the domain-only form of isInclude.
 */
package com.draredor.view.constant;

import com.draredor.handler.perf.MetricValueMerger;
import com.draredor.handler.perf.MetricValueMergerFactory;
import com.draredor.view.core.Perspective;

import java.util.ArrayList;
import java.util.List;

import jennifer.def.MxDef;

import static com.draredor.view.core.Perspective.Platform.*;

public class StandardMetrics {
    /**
     * Common view of the enums; name() needs no code in them because java.lang.Enum already
     * declares a public final name().
     */
    protected interface Target{
        short getValue();
        boolean isInclude(Perspective.Platform platform);
        String name();
    }

    /**
     * Domain-level metrics; each id is looked up from the constant's own name, so the same name in
     * another enum here or in RealtimeMetrics gets the same id.
     */
    public enum Domain implements Target {
        alive_inst_count(java, php, net),
        service_count(java, php, net),
        service_err_count(java, php, net),
        service_rate(java, php, net),
        service_slow_count(java, php, net),
        service_time(java, php, net),
        service_method_time(java, php, net),
        service_sql_time(java, php, net),
        service_externalcall_time(java, php, net),
        service_fetch_time(java, php, net),
        event_normal_count(java, php, net),
        event_warning_count(java, php, net),
        event_fatal_count(java, php, net),
        event_count(java, php, net),
        error_count(java, php, net),
        active_service(java, php, net),
        user_req_interval(java, php, net),
        concurrent_user(java, php, net),
        visit_hour(java, php, net),
        visit_day(java, php, net),
        sql_count(java, php, net),
        sql_time(java, php, net),
        externalcall_count(java, php, net),
        externalcall_time(java, php, net),
        fetch_count(java, php, net),
        fetch_time(java, php, net),
        frontend_measure_count(java, php, net),
        average_frontend_time(java, php, net),
        average_frontend_network_time(java, php, net),
        average_db_pool_active_count(java, php, net),
        average_db_pool_idle_count(java, net),
        /**
         * Lists java only, so it is dropped on php and net; average_db_pool_idle_count above is
         * dropped on php alone.
         */
        average_db_pool_configured_count(java),
        max_db_pool_active_count(java, php, net),
        max_tps(java, php, net);

        private Perspective.Platform[] platforms;

        private Domain(Perspective.Platform... platforms){
            this.platforms = platforms;
        }

        private short value = (short)MxDef.names.getKey(this.name());

        @Override
        public short getValue() {
            return value;
        }

        @Override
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
     * A subset of domain metrics; getTargetArray has no branch for it, so get and isInclude never
     * return its constants, and it is reached only by direct use of the enum.
     */
    public enum DomainGroup implements Target {
        service_count(java, net, php),
        visit_day(java, net, php),
        visit_hour(java, net, php),
        concurrent_user(java, net, php),
        service_rate(java, net, php),
        active_service(java, net, php);

        private Perspective.Platform[] platforms;

        private DomainGroup(Perspective.Platform... platforms){
            this.platforms = platforms;
        }

        /**
         * Same name lookup as in Domain, so each constant here shares its id with the Domain
         * constant of that name.
         */
        private short value = (short)MxDef.names.getKey(this.name());

        public short getValue() {
            return value;
        }

        @Override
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
     * Instance-level metrics, the widest list; the gc, heap, nonheap and collection_count rows
     * omit php.
     */
    public enum Instance implements Target {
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
        thread_daemon(java, php, net),
        thread_current(java, php, net),
        thread_started(java, php, net),
        collection_count(java, net),
        socket_count(java, php, net),
        service_count(java, php, net),
        service_time(java, php, net),
        service_err_count(java, php, net),
        service_slow_count(java, php, net),
        service_method_time(java, php, net),
        service_sql_time(java, php, net),
        service_externalcall_time(java, php, net),
        service_fetch_time(java, php, net),
        service_rate(java, php, net),
        service_cpu(java, php, net),
        active_service(java, php, net),
        active_user(java, php, net),
        user_req_interval(java, php, net),
        concurrent_user(java, php, net),
        visit_hour(java, php, net),
        visit_day(java, php, net),
        event_normal_count(java, php, net),
        event_warning_count(java, php, net),
        event_fatal_count(java, php, net),
        event_count(java, php, net),
        error_count(java, php, net),
        sql_count(java, php, net),
        sql_time(java, php, net),
        externalcall_count(java, php, net),
        externalcall_time(java, php, net),
        fetch_count(java, php, net),
        fetch_time(java, php, net),
        frontend_measure_count(java, php, net),
        average_frontend_time(java, php, net),
        average_frontend_network_time(java, php, net),
        alive_agent(java, php, net),
        average_db_pool_active_count(java, php, net),
        average_db_pool_idle_count(java, net),
        average_db_pool_configured_count(java),
        max_db_pool_active_count(java, php, net),
        max_tps(java, php, net);

        private Perspective.Platform[] platforms;

        private Instance(Perspective.Platform... platforms){
            this.platforms = platforms;
        }

        private short value = (short)MxDef.names.getKey(this.name());

        @Override
        public short getValue() {
            return value;
        }

        @Override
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
     * Business-level metrics; every constant lists all three platforms, so the platform filter
     * never removes a row here.
     */
    public enum Business implements Target {
        user_req_interval(java, php, net),
        concurrent_user(java, php, net),
        sql_count(java, php, net),
        sql_time(java, php, net),
        externalcall_count(java, php, net),
        externalcall_time(java, php, net),
        fetch_count(java, php, net),
        fetch_time(java, php, net),
        service_count(java, php, net),
        service_time(java, php, net),
        service_err_count(java, php, net),
        service_slow_count(java, php, net),
        service_method_time(java, php, net),
        service_sql_time(java, php, net),
        service_externalcall_time(java, php, net),
        service_fetch_time(java, php, net),
        service_rate(java, php, net),
        service_cpu(java, php, net),
        active_service(java, php, net),
        event_normal_count(java, php, net),
        event_warning_count(java, php, net),
        event_fatal_count(java, php, net),
        event_count(java, php, net),
        error_count(java, php, net),
        frontend_measure_count(java, php, net),
        average_frontend_time(java, php, net),
        average_frontend_network_time(java, php, net),
        max_tps(java, php, net);

        private Perspective.Platform[] platforms;

        private Business(Perspective.Platform... platforms){
            this.platforms = platforms;
        }

        private short value = (short)MxDef.names.getKey(this.name());

        @Override
        public short getValue() {
            return value;
        }

        @Override
        public boolean isInclude(Perspective.Platform platform) {
            for (Perspective.Platform support : platforms) {
                if (support == platform) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Maps a level string to that enum's constants; values() hands back a new array on each call.
     * Any other string returns null, and the loops in get and isInclude then throw
     * NullPointerException; a null type throws at the first equals.
     */
    private static Target[] getTargetArray(String type){
        if(type.equals("domain")){
            return Domain.values();
        }else if(type.equals("instance")){
            return Instance.values();
        }else if(type.equals("business")){
            return Business.values();
        }
        return null;
    }

    /**
     * With no mergers, returns {name, id} rows for every target on the current platform, in
     * declaration order. With mergers, a row is kept only if the factory's merger for its id is
     * the same object (==) as one passed. Example: passing one merger M for "instance" keeps just
     * the platform-supported ids whose factory result is M.
     */
    public static List<String[]> get(String type, MetricValueMerger ... metricValueMergers){
        Target[] targets = getTargetArray(type);
        List<String[]> list = new ArrayList<>();
        boolean isIncludeMetricMerger;
        for(Target target : targets){
            if(target.isInclude(Perspective.currentPlatform)){
                // Reset for each target; without it a match on an earlier target would carry over
                // and keep later rows.
                isIncludeMetricMerger = false;
                // An empty varargs array means no merger filter, so the flag is set true in the
                // else branch.
                if(metricValueMergers.length > 0) {
                    for (MetricValueMerger merger : metricValueMergers) {
                        if (MetricValueMergerFactory.get(target.getValue()) == merger) {
                            isIncludeMetricMerger = true;
                            break;
                        }
                    }
                }else{
                    isIncludeMetricMerger = true;
                }
                if(isIncludeMetricMerger) {
                    list.add(new String[]{target.name(), String.valueOf(target.getValue())});
                }
            }
        }
        return list;
    }

    /**
     * Unlike RealtimeMetrics.isInclude, an id only counts when its constant is supported on the
     * current platform, so on php the id of heap_used gives false for "instance".
     */
    public static boolean isInclude(String type, short mxid){
        boolean isInclude = false;
        Target[] targets = getTargetArray(type);
        for(Target target : targets){
            if(target.isInclude(Perspective.currentPlatform)) {
                if (target.getValue() == mxid) {
                    isInclude = true;
                    break;
                }
            }
        }
        return isInclude;
    }

    /**
     * Gives the same result as isInclude("domain", mxid) without the string dispatch, so it cannot
     * reach the null array case.
     */
    public static boolean isDomainInclude(short mxid){
        boolean isInclude = false;
        for(Domain domain : Domain.values()) {
            if (domain.isInclude(Perspective.currentPlatform)) {
                if (domain.getValue() == mxid) {
                    isInclude = true;
                    break;
                }
            }
        }
        return isInclude;
    }
}
