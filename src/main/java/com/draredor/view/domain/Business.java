package com.draredor.view.domain;

/**
 * A business group as BusinessService.groupSave takes it; nothing reads its members.
 */
public class Business {
}
