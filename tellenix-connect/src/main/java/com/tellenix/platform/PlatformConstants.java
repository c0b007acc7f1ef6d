/*
 * Defines two enums of platform bit flags, PlatformBits1 and PlatformBits2. Each constant holds a
 * single bit of a 32-bit key as a long, and several constants often share one bit. getLongId
 * returns the raw value, getId narrows it to int after a range check, and getKey builds a
 * description key from the enum and constant names. Each enum fills a static idMap from its
 * constants when the class initializes, keeping the first constant declared for each bit.
 */
package com.tellenix.platform;

import com.tellenix.lm.SharedConstants;

/**
 * Interface containing enums of platform bit flags; each constant maps to
 * its bit value, and several constants may share the same bit.
 */
public interface PlatformConstants extends SharedConstants
{
    /**
     * Flags of the first 32-bit platform key; each value is a single bit, from 0x1 up to
     * 0x80000000.
     */
    public static enum PlatformBits1 implements EnumBase
    {
        UNUSED_KEY1_BIT_0(0x00000001L),
        UNUSED_KEY1_BIT_1(0x00000002L),
        UNUSED_KEY1_BIT_2(0x00000004L),
        UNUSED_KEY1_BIT_3(0x00000008L),
        UNUSED_KEY1_BIT_4(0x00000010L),
        UNUSED_KEY1_BIT_5(0x00000020L),
        UNUSED_KEY1_BIT_6(0x00000040L),
        UNUSED_KEY1_BIT_7(0x00000080L),
        UNUSED_KEY1_BIT_8(0x00000100L),
        /**
         * Two constants share bit 0x200, so a mask test cannot tell them apart, and the static map
         * stores only the first of them.
         */
        FNP_alpha_vms(0x00000200L),
        FNE_JAVA_WIN_X86(0x00000200L),
        FNP_sunx86(0x00000400L),
        FNE_JAVA(0x00000400L),
        FNP_ncr(0x00000800L),
        FNE_WINCE_X86(0x00000800L),
        FNE_DOT_NET_CORE(0x00000800L),
        FNP_rs64(0x00001000L),
        FNE_JAVA_OSX_UNIVERSAL(0x00001000L),
        FNP_it32_lv(0x00002000L),
        FNE_LINUX_X64(0x00002000L),
        UNUSED_KEY1_BIT_14(0x00004000L),
        FNP_hp700(0x00008000L),
        FNE_VXWORKS_5X_MIPS(0x00008000L),
        FNP_it64_hp(0x00010000L),
        FNE_LINUX_PPC(0x00010000L),
        FNP_it64_lr(0x00020000L),
        FNE_SOURCE_KIT(0x00020000L),
        FNP_it64_n(0x00040000L),
        FNE_LINUX_MIPS(0x00040000L),
        FNP_it32_hp(0x00080000L),
        FNE_VXWORKS_6X_MIPS(0x00080000L),
        FNP_it32_lr(0x00100000L),
        FNP_ppc_lynx(0x00200000L),
        FNE_WINDOWS_X64(0x00200000L),
        FNP_netware(0x00400000L),
        FNE_JAVA_WIN_X64(0x00400000L),
        FNP_it32_n(0x00800000L),
        FNPT_rs6000(0x01000000L),
        FNE_LINUX(0x01000000L),
        FNP_sgi(0x02000000L),
        FNE_WINEMBSTD_X86(0x02000000L),
        FNP_sun(0x04000000L),
        FNP_it64_a(0x08000000L),
        FNE_AIX_PPC_X64(0x08000000L),
        FNP_vms(0x10000000L),
        FNE_SOLARIS_X86(0x10000000L),
        FNP_it32_a(0x20000000L),
        FNE_SOLARIS_SPARC32(0x20000000L),
        FNP_sco(0x40000000L),
        FNE_JAVA_LINUX_X64(0x40000000L),
        /**
         * 0x80000000L is above Integer.MAX_VALUE, so getId throws for both constants on this bit
         * and getLongId must be used instead.
         */
        FNP_it64_lv(0x80000000L),
        FNE_SOLARIS_SPARC64(0x80000000L),
        ;
        private long id;
        private PlatformBits1(long inEnum)
        {
            id = inEnum;
        }
        /**
         * Narrows the stored long to an int after a range check; every value from 0x1 to
         * 0x7FFFFFFF passes through unchanged.
         */
        public int getId()
        {
            if (id < Integer.MIN_VALUE || id > Integer.MAX_VALUE)
            {
                throw new RuntimeException( "Id value is not a 32-bit value" );
            }
            return (int)(id); 
            
        }

        public long getLongId()
        {
            return id;
        }

        /**
         * Constant keys are built from the enum.<className>.<enumName> + "description"
    	  */
    	    public String getKey()
    	{
            // For FNP_sun this gives enum.PlatformBits1.FNP_sun.description, since the enum does
            // not override toString.
            return "enum.PlatformBits1." + this.toString() + ".description";
        }
        
        /**
         * Maps each bit value to one constant; LinkedHashMap keeps insertion order, which here is
         * declaration order.
         */
        private static java.util.Map<Long, PlatformBits1> idMap = new java.util.LinkedHashMap<Long, PlatformBits1>();
        static
        {
            for (PlatformBits1 c: values())
            {
                // values() runs in declaration order and existing keys are skipped, so for 0x200
                // FNP_alpha_vms is kept and FNE_JAVA_WIN_X86 is not.
                if ( !idMap.containsKey( c.getLongId() ) )
                {
                    idMap.put(c.getLongId(), c);
                }
            }
        }
    };

    /**
     * Flags of the second 32-bit platform key, built the same way as PlatformBits1 but with its
     * own key prefix and its own map.
     */
    public static enum PlatformBits2 implements EnumBase
    {
        UNUSED_KEY2_BIT_1(0x00000001L),
        FNP_freebsd(0x00000002L),
        FNP_ppc_se(0x00000004L),
        FNE_JAVA_SOLARIS_SPARC32(0x00000004L),
        FNP_hp64(0x00000008L),
        FNE_WINDOWS_X86(0x00000008L),
        FNP_intel_lynx(0x00000010L),
        FNP_ppc64_se(0x00000020L),
        FNE_JAVA_SOLARIS_SPARC64(0x00000020L),
        FNP_montavista(0x00000040L),
        FNP_alpha_linux(0x00000080L),
        FNE_JAVA_LINUX_X86(0x00000080L),
        FNP_amd64_re3(0x00000100L),
        FNP_bsdi(0x00000200L),
        FNE_FREEBSD_X86(0x00000200L),
        FNP_ppc_re(0x00000400L),
        FNP_java(0x00000800L),
        FNP_suse_amd(0x00001000L),
        FNE_HPUX_PA_RISC64(0x00001000L),
        FNP_suse_686(0x00002000L),
        FNE_OSX_UNIVERSAL(0x00002000L),
        FNP_ppc64_re(0x00004000L),
        FNP_aix_ppc(0x00008000L),
        FNP_winnt_ppc(0x00010000L),
        FNE_SOLARIS_X64(0x00010000L),
        FNP_linux(0x00020000L),
        FNP_win_x64(0x00040000L),
        FNP_vxworks(0x00080000L),
        FNP_sgi_r8000(0x00100000L),
        FNP_unixware(0x00200000L),
        FNE_LINUX_ARM(0x00200000L),
        FNP_windows(0x00400000L),
        FNE_DOT_NET_WIN_X86(0x00400000L),
        FNP_i86_mac(0x00800000L),
        FNP_x64_sun(0x01000000L),
        FNE_ANDROID_X86(0x01000000L),
        FNP_sun32(0x02000000L),
        FNP_sun64(0x04000000L),
        FNE_ANDROID_ARM(0x04000000L),
        FNP_siemens_mips(0x08000000L),
        FNE_WINCE_ARM(0x08000000L),
        FNP_ppc_mac(0x10000000L),
        FNP_winnt_mips(0x20000000L),
        FNP_winnt_intel(0x40000000L),
        /**
         * As with the top bit of PlatformBits1, this value makes getId throw, so only getLongId
         * works for it.
         */
        FNE_DOT_NET_WIN_X64(0x80000000L),
        ;
        private long id;
        private PlatformBits2(long inEnum)
        {
            id = inEnum;
        }
        public int getId()
        {
            if (id < Integer.MIN_VALUE || id > Integer.MAX_VALUE)
            {
                throw new RuntimeException( "Id value is not a 32-bit value" );
            }
            return (int)(id); 
        }

        public long getLongId()
        {
            return id;
        }

        /**
         * Constant keys are built from the enum.<className>.<enumName> + "description"
    	  */
    	    public String getKey()
    	{
            // For FNP_linux this gives enum.PlatformBits2.FNP_linux.description.
            return "enum.PlatformBits2." + this.toString() + ".description";
        }
        
        private static java.util.Map<Long, PlatformBits2> idMap = new java.util.LinkedHashMap<Long, PlatformBits2>();
        static
        {
            for (PlatformBits2 c: values())
            {
                // Here too the first declared constant wins for each bit; for example, FNP_ppc_se
                // is kept over FNE_JAVA_SOLARIS_SPARC32 for 0x4.
                if ( !idMap.containsKey( c.getLongId() ) )
                {
                    idMap.put(c.getLongId(), c);
                }
            }
        }
    };
}
