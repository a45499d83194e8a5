/*
 * Builds incremental searches that pull raw records from several data-server domains in turn,
 * group them by key into a sorted map, and merge the values of equal keys. createSession registers
 * a stateful processor in a SearchSessionKeeper under a random key. Each get(key) call then
 * advances that processor by one batch: it opens a data-server session on the current domain if
 * none is open, fetches one partial response, and folds it into the map. Intermediate calls report
 * progress with empty data. Once every domain is done, or the group cap was hit, the next call
 * returns the whole converted list.
 */
package com.draredor.view.service;

import com.draredor.data.command.PartialResponseProcessor;
import com.draredor.data.command.SearchSessionKeeper;
import com.draredor.data.record.Merger;
import com.draredor.data.util.ConvertedList;
import com.draredor.data.viewdata.PartialResponseBySession;
import com.draredor.data.viewdata.TimeRangeAndOidSupportingSearchRequest;
import com.draredor.view.core.nio.DataServerException;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import jennifer.util.Function;

class GetGroupedStatisticService {

    /**
     * Shared by every service created here to produce session keys.
     */
    private static final Random RANDOM = new SecureRandom();

    /**
     * groupKeyExtractor gives the sort key, dataExtractor gives the value to collect, and merger
     * combines two values with equal keys. finalExtender is applied to each value only when the
     * result list is built.
     */
    public static <DataServerRawType, GroupingType extends Comparable<GroupingType>, StatisticType, FinalStatisticType, SearchFilter>
    IncrementalListSearchService<GroupedStatistic<GroupingType, FinalStatisticType>, SearchFilter>
    create(
        final IncrementalCommandCode code,
        final Function<DataServerRawType, GroupingType> groupKeyExtractor,
        final Function<DataServerRawType, StatisticType> dataExtractor,
        final Merger<StatisticType> merger,
        final Function<StatisticType, FinalStatisticType> finalExtender) {

        // One keeper per created service, holding the processors of all its sessions.
        SearchSessionKeeper<LimitedList<GroupedStatistic<GroupingType, FinalStatisticType>>, DataServerException> keeper = SearchSessionKeeper.create();

        return new IncrementalListSearchService<GroupedStatistic<GroupingType, FinalStatisticType>, SearchFilter>() {
            @Override
            public String createSession(final TimeRangeAndOidSupportingSearchRequest searchFilter) {
                // The domain list is taken from the filter's domain keys once, at session
                // creation, and the domains are searched in that order.
                final List<Short> domains = new ArrayList<Short>(searchFilter.timeRangeAndOidFilter.domainOidPairs.keySet());
                // The TreeMap keeps the groups in ascending key order. That gives the output its
                // order and makes the cap drop the largest keys.
                final SortedMap<GroupingType, StatisticType> collecting = new TreeMap<GroupingType, StatisticType>();
                final String key = generateKey();
                // Set once any group is dropped. The next call then stops fetching and returns
                // what it has, marked as limited.
                final AtomicBoolean limited = new AtomicBoolean(false);

                keeper.put(key, new PartialResponseProcessor<LimitedList<GroupedStatistic<GroupingType, FinalStatisticType>>, DataServerException>() {
                    // domainIndex and sessionKeyOrNull carry state between process calls. A null
                    // key means no data-server session is open on the current domain.
                    int domainIndex = 0;
                    String sessionKeyOrNull = null;
                    @Override public PartialResponseBySession<LimitedList<GroupedStatistic<GroupingType, FinalStatisticType>>> process() throws DataServerException {
                        // With no domains, the first call already counts as finished and returns
                        // an empty list with hasNext false.
                        boolean finished = (domainIndex == domains.size());
                        if (finished || limited.get()) {
                            // The final response is rebuilt from the map on each later call, so
                            // repeated gets keep returning the same result.
                            return new PartialResponseBySession<LimitedList<GroupedStatistic<GroupingType, FinalStatisticType>>>(false, 1.0, new LimitedList<GroupedStatistic<GroupingType, FinalStatisticType>>(limited.get(), toFinalList(collecting)));
                        }

                        short domain = domains.get(domainIndex);
                        boolean sessionCreated = (sessionKeyOrNull != null);

                        if (!sessionCreated) {
                            // Opens a session on this domain with the search filter, using the
                            // create sub-code.
                            sessionKeyOrNull = callAndReceiveSessionKey(domain);
                        }

                        PartialResponseBySession<List<DataServerRawType>> response =
                            ViewDataIOCommandCaller.call(
                                domain,
                                code.level1,
                                code.level2Get,
                                sessionKeyOrNull);

                        // For example, with 4 domains, domainIndex 1 and a response progress of
                        // 0.5, progress is (1 + 0.5) / 4 = 0.375. Division by zero cannot happen
                        // here because an empty domain list returned earlier.
                        double progress = (domainIndex + response.progress) / domains.size();

                        accumulate(response.partialData);

                        // When a domain reports no more data, the search moves to the next domain
                        // and clears the key, so the next call opens a fresh session.
                        if (!response.hasNext) {
                            domainIndex++;
                            sessionKeyOrNull = null;
                        }

                        // Intermediate responses carry no rows and always set hasNext, even after
                        // the last domain. The caller has to call once more to get the result.
                        LimitedList<GroupedStatistic<GroupingType, FinalStatisticType>> emptyList =
                            new LimitedList<GroupedStatistic<GroupingType, FinalStatisticType>>(false, Collections.<GroupedStatistic<GroupingType, FinalStatisticType>>emptyList());
                        return new PartialResponseBySession<LimitedList<GroupedStatistic<GroupingType, FinalStatisticType>>>(
                            true,
                            progress,
                            emptyList
                        );
                    }
                    String callAndReceiveSessionKey(short domain) throws DataServerException {
                        return ViewDataIOCommandCaller.call(domain, code.level1, code.level2Create, searchFilter);
                    }

                    // The first value for a key is stored as it is. Later values are merged as
                    // merger(existing, new) in arrival order.
                    void accumulate(List<DataServerRawType> partialData) {
                        for (DataServerRawType s : partialData) {
                            GroupingType groupKey = groupKeyExtractor.get(s);
                            StatisticType data = dataExtractor.get(s);

                            if (!collecting.containsKey(groupKey)) {
                                collecting.put(groupKey, data);
                            } else {
                                collecting.put(groupKey, merger.merge(collecting.get(groupKey), data));
                            }

                            // Checked after every record, so the map never holds more than 50000
                            // groups. The greatest keys are removed first.
                            while (collecting.size() > 50000) {
                                collecting.remove(collecting.lastKey());
                                limited.set(true);
                            }
                        }
                    }
                });

                return key;
            }

            // A key that the keeper does not hold raises DataServerException with code 0.
            @Override public PartialResponseBySession<LimitedList<GroupedStatistic<GroupingType, FinalStatisticType>>> get(String sessionKey) throws DataServerException {
                PartialResponseProcessor<LimitedList<GroupedStatistic<GroupingType, FinalStatisticType>>, DataServerException> processor = keeper.getOrNull(sessionKey);
                if (processor == null) {
                    throw new DataServerException((short) 0, "invalid service session key");
                }

                return processor.process();
            }

            // Pairs each map entry with its value passed through finalExtender, in the map's key
            // order.
            List<GroupedStatistic<GroupingType, FinalStatisticType>> toFinalList(Map<GroupingType, StatisticType> finalCollection) {
                return ConvertedList.create(finalCollection.entrySet(), new Function<Map.Entry<GroupingType, StatisticType>, GroupedStatistic<GroupingType, FinalStatisticType>>() {
                    @Override
                    public GroupedStatistic<GroupingType, FinalStatisticType> get(Map.Entry<GroupingType, StatisticType> e) {
                        return new GroupedStatistic<GroupingType, FinalStatisticType>(e.getKey(), finalExtender.get(e.getValue()));
                    }
                });
            }
        };
    }

    static String generateKey() {
        // Math.abs(Long.MIN_VALUE) stays negative, so in that one case the key starts with '-'.
        return Long.toString(Math.abs(RANDOM.nextLong()));
    }
}
