package com.draredor.view.domain;

/**
 * One part of a BusinessDiv; nothing reads its members.
 */
public class BusinessPart {
}
