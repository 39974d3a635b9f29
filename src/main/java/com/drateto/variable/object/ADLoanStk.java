package com.drateto.variable.object;

public class ADLoanStk {
}
