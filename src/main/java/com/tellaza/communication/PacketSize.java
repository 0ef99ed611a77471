/*
 * Each constant reports, through SettablePort, the fixed number of bytes expected for one kind of
 * packet. The counts live in constant-specific method bodies rather than in a field, and COMMAND
 * and POSITIONS both report 4.
 */
package com.tellaza.communication;

public enum PacketSize implements SettablePort{

      DEFAULT {
          @Override
        public int getExpectedNumberOfBytes() {
            return 3;
        }
    },SYSTEMRECEIVED{
        @Override
      public int getExpectedNumberOfBytes(){return 317;}
      },
      SYSTEMDELIVERED{
          @Override
        public int getExpectedNumberOfBytes(){return 314;}
      },
      METHODEXPECTED{
          @Override
          public int getExpectedNumberOfBytes(){return 61;}
      },
      POSITIONS{
          @Override
        public int getExpectedNumberOfBytes(){return 4;}
      },
      METHODDELIVERED{
          @Override
        public int getExpectedNumberOfBytes(){return 56;}
      },
      COMMAND{
          @Override
          public int getExpectedNumberOfBytes(){return 4;}
      },
      POSITION{
          @Override
          public int getExpectedNumberOfBytes(){return 9;}
      };
}
